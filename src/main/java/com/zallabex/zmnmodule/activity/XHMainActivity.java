/*
 * Runs the app's main screen on top of MainActivity: a FragmentTabHost whose first tab shows the
 * map, an event editor mode that swaps the map toolbars for sketch tools, and the start and end of
 * location tracks. A track is recorded either from the phone's own location through the inherited
 * track service or, for any other setting pattern, from a Bluetooth card whose PatrolCardsCallback
 * replies are mostly posted back to the UI with runOnUiThread. Ending a card track with the card
 * linked first pulls the card's stored points, writes each into the trackPoint table and into
 * TrackManager, and closes the track service only when the sync ends; a 15-second watchdog ends
 * the sync if no progress arrives. State is shared mostly through singletons such as
 * TrackStatusManager, TrackManager, MapzoneConfig and PatrolCardsModel. onCreate_try must find the
 * views and build the helper objects before any click or callback uses them.
 */
package com.zallabex.zmnmodule.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.Vibrator;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.MainActivity;
import cn.dradavo.mapzone.activity.QueryActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.TextIconButtonBean;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.gpsstatus.GpsMessageEvent;
import cn.dradavo.mapzone.listen.TrackListener;
import cn.dradavo.mapzone.offline.DownloadManager;
import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzone.util.EditToolHelper;
import cn.dradavo.mapzone.util.HomeScreenHelper;
import cn.dradavo.mapzone.util.OpenProjectHelper;
import cn.dradavo.mapzone.util.ProjectValidityCheck;
import cn.dradavo.mapzone.util.ToolBoxHelper;
import cn.dradavo.mapzone.view.NavigationAndTrackPopupWindow;
import cn.dradavo.mapzone.view.NavigationPopupWindow;
import cn.dradavo.mapzone.wiget.ImageTextView;
import cn.dradavo.mapzone.wiget.ScaleView;

import com.dradavo.update.grauscaleupdate.GrayscaleUpdateHelper;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.listen.MzDialogOnClickListener;
import com.calvira.dradavo.listen.MzHandler;
import com.calvira.dradavo.listen.UniCallBack;
import com.calvira.dradavo.systemDB.ExternalDBHelper;
import com.calvira.dradavo.systemDB.SystemDBHelper;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.NetworkUtils;
import com.calvira.dradavo.utils.ToastUtil;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.CallPhoneExplainActivity;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.activity.collect_popwindow.XhCollectPopupWindow;
import com.zallabex.zmnmodule.activity.fragment.AddressListFragment;
import com.zallabex.zmnmodule.activity.fragment.TaskListFragment;
import com.zallabex.zmnmodule.activity.fragment.EmptyFragment;
import com.zallabex.zmnmodule.activity.fragment.HomeFragment;
import com.zallabex.zmnmodule.activity.fragment.XhMySettingFragment;
import com.zallabex.zmnmodule.activity.fragment.XhRecordFragment;
import com.zallabex.zmnmodule.activity.popupwindow.MXhPopupWindow;
import com.zallabex.zmnmodule.bch.BCHLayer;
import com.zallabex.zmnmodule.bch.BCHSketchHandler;
import com.zallabex.zmnmodule.bean.XhUser;
import com.zallabex.zmnmodule.helper.map_status.MapStatusManager;
import com.zallabex.zmnmodule.helper.map_status.OnLocationChangedListener;
import com.zallabex.zmnmodule.helper.map_status.TrackStatusManager;
import com.zallabex.zmnmodule.helper.module_helper.MainFunctionDataSharedPreference;
import com.zallabex.zmnmodule.helper.module_helper.XHMainBluetoothStatusHelper;
import com.zallabex.zmnmodule.helper.module_helper.XHMainEventEditorHelper;
import com.zallabex.zmnmodule.helper.module_helper.XHMainFunctionHelper;
import com.zallabex.zmnmodule.helper.module_helper.XHMainGpsStatusHelper;
import com.zallabex.zmnmodule.helper.module_helper.XHMainTrackHelper;
import com.zallabex.zmnmodule.helper.server_status.ServerStatus;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.listener.ZmmMapEditListen;
import com.zallabex.zmnmodule.patrol.CardPatrol;
import com.zallabex.zmnmodule.patrolcards.BlueToothManage;
import com.zallabex.zmnmodule.patrolcards.BlueToothStateManage;
import com.zallabex.zmnmodule.patrolcards.BytesUtils;
import com.zallabex.zmnmodule.patrolcards.GpsTrackContrastLayer;
import com.zallabex.zmnmodule.patrolcards.PatrolCardsCallback;
import com.zallabex.zmnmodule.patrolcards.PatrolCardsModel;
import com.zallabex.zmnmodule.patrolcards.bean.LocationBean;
import com.zallabex.zmnmodule.service.MyJobService;
import com.zallabex.zmnmodule.service.XhLoopMessage;
import com.zallabex.zmnmodule.service.ZmnBinder;
import com.zallabex.zmnmodule.service.ZmnLocationService;
import com.zallabex.zmnmodule.utils.CheckTrackUtils;
import com.zallabex.zmnmodule.utils.DataUtils;
import com.zallabex.zmnmodule.utils.EmailUtilsAPP;
import com.zallabex.zmnmodule.utils.KaoQinUtils;
import com.zallabex.zmnmodule.utils.LocationUtil;
import com.zallabex.zmnmodule.utils.TagUtils;
import com.zallabex.zmnmodule.utils.TongzhigonggaoUtils;
import com.zallabex.zmnmodule.utils.XhSendSosMsgUtil;
import com.zallabex.zmnmodule.utils.ZmnUtils;
import com.zallabex.zmnmodule.utils.constant.AppConstant;
import com.zallabex.zmnmodule.utils.constant.StringConstant;
import com.zallabex.zmnmodule.utils.db.DBManager;
import com.zallabex.zmnmodule.utils.hxim.EMUtils;
import com.zallabex.zmnmodule.utils.net.MyLocationUploadTask;
import com.zallabex.zmnmodule.utils.net.PersonPositionAggregationDistributeTask;
import com.zallabex.zmnmodule.utils.net.ZMNDataTransmission;
import com.zallabex.zmnmodule.utils.string.StringUtils;
import com.zallabex.zmnmodule.utils.weight.CustomProgressDialog2;
import com.zallabex.zmnmodule.utils.weight.GuanHuQuRangeUtils;
import com.zallabex.zmnmodule.utils.weight.PersonPositionAggregationTool;
import com.zallabex.zmnmodule.utils.weight.ShortcutLayerManagerPopupWindowZmn;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.GpsTrackOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchGeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackBean;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackDataBase;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackPoint;
import main.cn.dradavo.mapzone.map_controls.mapbox.util.DateUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.GPSLocationView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import yangxixi.zxinglib.CaptureActivity;

/**
 * Implements OnLocationChangedListener so a bound ZmnLocationService can push fixes into
 * MapStatusManager, and View.OnClickListener so a single onClick dispatches, by view id, every
 * view registered with this activity as its listener.
 */
public class XHMainActivity extends MainActivity implements OnLocationChangedListener, View.OnClickListener {

    /**
     * Created once by initPersonPositionAggregationTool and registered as a map event listener,
     * then set back to null by stopPersonPositionAggregationTool. The null check in the init
     * method is what keeps the two init calls in onCreate_try from registering it twice.
     */
    private PersonPositionAggregationTool aggregationTool;
    /**
     * Null until setHomeFragment is called. It is passed to TrackStatusManager on every pattern
     * and patrolling change, so those calls may receive null when no HomeFragment has registered
     * itself yet.
     */
    HomeFragment homeFragment;
    /**
     * Built in setPatrolCardsListening during onCreate_try. The watchdog in showProcessBar calls
     * it directly, so no sync may start before onCreate_try has run.
     */
    private PatrolCardsCallback patrolCardsCallback = null;
    /**
     * Parallel by index to mImageViewArray and mTextviewArray: initTabHost adds one tab per entry,
     * so all three arrays must keep the same length and order. Index 0 and index 2 hold
     * EmptyFragment because the 地图 tab hides realTabContent to show the map, and the 考勤 tab opens
     * KaoQinUtils' form instead of tab content.
     */
    public Class[] fragmentArray = {EmptyFragment.class,
            XhRecordFragment.class,
            EmptyFragment.class,
            HomeFragment.class,
            XhMySettingFragment.class};

    /**
     * Tab icons, indexed like fragmentArray. getTabItemView gives the icon at index 2 a larger
     * fixed size.
     */
    public int[] mImageViewArray = {
            R.drawable.xh_main_tab_map_btn,
            R.drawable.xh_main_tab_collect_btn,
            R.drawable.xh_main_tab_kaoqin_btn,
            R.drawable.xh_main_tab_xinxi_btn,
            R.drawable.xh_main_tab_me_btn};

    /**
     * Tab tags and labels at once. onTabChanged, onResume_try and currentTab compare against these
     * exact strings, so renaming a label here must be matched in those comparisons.
     */
    public String[] mTextviewArray = {"地图", "事件上报", "考勤", "信息", "我的"};
    // 事件编辑器模式
    private boolean isUseEventMapPage = false;
    /**
     * Cleared after every data open in afterDataOpen and again in resetResouce; this class itself
     * never sets it to true.
     */
    public boolean isOpenHistoryProject = false;
    private BroadcastReceiver broadcastReceiver;
    private IntentFilter intentFilter;
    /**
     * Read only by the card's electricQuantity callback, which parses the expiry date as yyyyMMdd
     * inside runOnUiThread, so its parses all run on the UI thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Null until sketchTool(editorType) starts a sketch. onSelectionChanged checks it before
     * calling execEventSelectTool, while execEventSketchFinished and execEventSelectTool use it
     * directly, so they may only run after a sketch has started.
     */
    private BCHSketchHandler bchSketchHandler;// 事件编辑回调
    /**
     * Created in showEditBar for the current sketchTool and handed to BCHSketchHandler inside
     * sketchTool(editorType). showEventEditorMainMapLayout calls showCreateBar, which builds it,
     * before sketchTool, so the handler receives the listener of the same SketchTool it starts.
     */
    private ZmmMapEditListen mapEditListen;
    private CardPatrol cardPatrol;
    private GpsTrackContrastLayer gpsTrackContrastLayer;
    /**
     * The open screen that lists the card's locations while they sync, if any.
     */
    public LocationSyncView localtionActivity;

    /**
     * Implemented by the sync screen. addLocationList receives each decoded card point together
     * with the row id returned by the trackPoint insert, which is 0 when saving threw before the
     * insert ran. setBtnEnable is called when a sync succeeds, when the watchdog gives up, or when
     * the card sends a one-byte reply other than 0x02.
     */
    public interface LocationSyncView {
        void setBtnEnable();

        void addLocationList(LocationBean locationBean, long id);
    }
    private String[][] table;
    /**
     * The map control's own location view. startTrackCardsService unregisters its location
     * callback when a card track starts.
     */
    GPSLocationView gpsLocation;

    //顶部导航栏的布局
    public TextView xh_main_title_text;
    public ImageView main_page_sos_btn;

    private View address_wenhao;

    //主体布局
    //活动中心布局
    public FrameLayout activity_main_layout_center_content;
    public FrameLayout fl_map_scale_layout_main_activity;
    private ImageButton btn_i_select_detail_main_activity;

    //主体的底部导航栏布局
    public FragmentTabHost mTabHost;
    public FrameLayout realTabContent;

    /**
     * Tag of the last tab that onTabChanged handled. onResume_try moves back to 地图 when it is 事件上报
     * or 考勤, because those tabs open a pop-up or form and leave the map area behind it.
     */
    public String currentTab = "地图";

    //需要用到的成员变量
    private Handler overtimeHandler = new Handler();
    private boolean emptyFragmentIsShow = false;
    public boolean isExitCurrentUser = false;
    /**
     * Holds whichever delayed task was last assigned to it: the five-minute prompt, or the
     * 30-second dismisser that locationPrompt posts on its own handler. closeTrackService removes
     * from overtimeHandler the runnable stored here at that moment.
     */
    private Runnable runnable;

    /**
     * System database taken from SystemDBHelper when the activity is constructed. The card sync
     * inserts into its trackPoint table and reads its track table.
     */
    private ExternalDBHelper db = SystemDBHelper.getDb();

    //方法里用到的参数
    public LayoutInflater layoutInflater;
    /**
     * Next point_id for points received from the card. It is incremented per saved point and never
     * reset in this class, so ids keep counting across syncs within one activity instance.
     */
    private int trackPointCountNum = 0; //下一个点的编号
    /**
     * Lets openDataFailed rewrite the spatial reference file and re-download data on the first
     * failure only; it is set false there, and every later failure returns false at once.
     */
    private boolean isFirstOpenFaild = true;

    //方法区的参数
    private ServiceConnection mConnection;//绑定ZmnService
    /**
     * These four helpers are built in onCreate_try from the views that initView found.
     * resetResouce releases and nulls the function and track helpers, so code that dereferences
     * them must not run after teardown.
     */
    public XHMainTrackHelper mainTrackHelper;
    public XHMainFunctionHelper mainFunctionHelper;
    public XHMainGpsStatusHelper mainGpsStatusHelper;
    public XHMainBluetoothStatusHelper mainBluetoothStatusHelper;

    private View title_for_function;
    /**
     * Built in initDataOpenListener, registered with homeScreenHelper in onCreate_try and removed
     * in resetResouce.
     */
    public HomeScreenHelper.IDataOpenListener dataOpenListener;

    private LinearLayout xh_map_location_items_ll;

    //底部地图的布局元素
    private RelativeLayout rl_main_map_gps_layout;
    private LinearLayout ll_main_map_gps_satellite;
    private ImageView img_main_map_gps_satellite;
    private TextView tv_main_map_gps_satellite_count;
    private TextView tv_main_map_gps_accuracy;
    private TextView tv_main_map_gps_remind_message;
    private FrameLayout fl_img_main_gps_question;
    private ImageView img_main_gps_question;

    private RelativeLayout rl_top_area_main_content;
    private View kuaijietuceng;
    private RelativeLayout xh_map_start_track_rl;//开始巡查的布局
    private ImageView map_start_track_img;//开始巡查的图片
    private TextView xh_action_bar_title_tv;//标题

    //开始巡查之后轨迹详细相关布局与对应元素
    private ImageView xh_action_bar_back_img;//返回图标
    private ImageView xh_map_stop_track_small_img;//取消巡查的的图标
    private RelativeLayout main_map_stop_track_btn_rl;//取消巡查的的图标的布局
    private LinearLayout xh_map_stop_track_small_ll;//取消巡查的布局
    private LinearLayout main_map_stop_track_status_child_ll;
    private View main_stop_track_status_view_line1;
    private TextView patrol_status_distance_tv;//巡查距离的值
    private Chronometer patrol_status_timesum_chronometer;//巡查的总时间
    private TextView tv_location_lonlat;

    private LinearLayout ll_main_map_bluetooth;

    public LinearLayout map_team_info_ll;
    private TextView tv_guan_hu_qu_error_msg;

    // --- 事件工具使用的布局元素  ---
    private LinearLayout xh_main_map_event_edit_ll;
    private ImageView xh_main_map_event_edit_clear_img;
    private ImageView xh_main_map_event_edit_center_point_img;
    private ImageView xh_main_map_event_edit_finish_img;
    /**
     * Hint row hidden when tapped, after it opens XhKeepBackgroundActivity, and again whenever
     * closeTrackService runs.
     */
    private LinearLayout whiteListSettingHint;

    private RelativeLayout xh_main_map_event_edit_point_input_area_layout;
    private EditText event_edit_point_area_input_et;
    /**
     * Editor type stored by showEventEditorMainMapLayout before it builds the bar. "DIAN",
     * compared case-insensitively, hides the 轨迹 button in showEditBar and makes
     * sketchTool(editorType) draw points; "XIAN" draws polylines; anything else draws polygons.
     */
    private String eventEditorType = "";
    public ImageView xh_address;

    private XHMainEventEditorHelper mainEventEditorHelper;
    /**
     * Replaced with a new SketchTool each time showEditBar runs in event-editor mode.
     * sketchTool(editorType) then configures, starts and hands that instance to the event editor
     * helper.
     */
    private SketchTool sketchTool;
    // --end 事件工具使用的布局元素 --

    //测试布局
    private TextView query_state;
    private TextView electric_quantity;
    private TextView get_all_location;
    private TextView set_location_frequency;
    TextView patrol_cards_info;
    private TextView showji_info;
    private TextView deleteAllLocation;
    TextView getLocationFrequency;
    private TextView getResidualSpace;
    TextView bt_blueth_connect;
    private Button iv_bluetooth_state;
    private LinearLayout linear_bluetooth_info;
    private TextView tv_patrol_state;
    private TextView tv_data_memory;
    LinearLayout processLayout;
    private TextView processHint;
    /**
     * Progress bar of the card sync overlay. It is also handed to getAllLocationInfo, and the
     * showProcessBar watchdog reads its progress to decide whether the sync has stalled.
     */
    ProgressBar processBar;
    /**
     * The watchdog currently posted by showProcessBar. dismissProcessBar removes it so that a sync
     * that has already ended is not reported as failed 15 seconds later.
     */
    private Runnable processRunnable;
    /**
     * Any message it receives uploads the app log, and msg.obj is not read. onResume_try posts one
     * 30 seconds after each resume, and nothing removes earlier messages, so two resumes within 30
     * seconds queue two uploads.
     */
    private Handler obsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            new EmailUtilsAPP().uploadAppLog(context);
        }
    };
    /**
     * Dialog from locationPrompt, kept so its 30-second timer can dismiss it if it is still
     * showing.
     */
    private AlertDialog locationHintDialog;
    private CheckTrackUtils checkTrackUtils;

    /**
     * Dispatches on the clicked view's id. The three event-editor branches compare against the
     * fields' own getId, so they need initView to have found those views. Some ids
     * (bt_blueth_connect, query_state, get_all_location) reach empty branches, and an id that
     * matches nothing does nothing.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.xh_map_start_track_img) {
            /**
             * 根据轨迹模式开启巡护
             * */
            TrackManager.getInstance().trackDataBase.setContext(context);
            // Pattern 0 starts a phone track through startTrackService. Any other pattern first
            // clears the overdue-end flag and the card-patrolling state, then starts the card
            // connection in startTrack.
            if (TrackStatusManager.getInstance().getTrackSettingPattern() == 0) {//手机轨迹

                MZLog.MZStabilityLog("轨迹：" + TagUtils.getInstance().getTAG() + "开启手机轨迹巡护");
                startTrackService();

            } else {

                TrackManager.getInstance().setOverdueEndIng(false);
                TrackStatusManager.getInstance().setCardsPatroling(false, homeFragment);
                startTrack();
            }

        } else if (id == R.id.main_map_stop_track_btn_rl || id == R.id.xh_map_stop_track_small_ll || id == R.id.xh_map_stop_track_small_img) {
            // Either mode ends only after this confirmation. Phone mode sets the status to 2 and
            // the pattern to 3 before closeTrackService; card mode goes through closeTrack, which
            // first tries to pull the card's stored points.
            AlertDialogs.getInstance().showBaseDialog(context, getString(cn.dradavo.mapzone.R.string.app_name), "确认结束巡护吗？请点击再次确认", "确认", new MzDialogOnClickListener(context) {
                @Override
                public void onClick_try(DialogInterface dialog, int which) throws Exception {
                    dialog.dismiss();
                    if (TrackStatusManager.getInstance().getTrackSettingPattern() == 0) {//手机轨迹
                        MZLog.MZStabilityLog("轨迹：" + TagUtils.getInstance().getTAG() + "关闭手机轨迹巡护");
                        TrackStatusManager.getInstance().setCurrent_track_status(2);
                        TrackStatusManager.getInstance().setTrackPattern(3, homeFragment);
                        closeTrackService();//关闭轨迹记录
                    } else {
                        closeTrack();
                    }
                }
            }, "取消", new MzDialogOnClickListener(context) {
                @Override
                public void onClick_try(DialogInterface dialog, int which) throws Exception {

                }
            }, true);

        } else if (id == R.id.xh_action_bar_back_img) {
            eventTitleBarBack();

        } else if (id == R.id.xh_main_page_sos_btn) {
            XhSendSosMsgUtil.sendSosMsg(this);
        } else if (id == R.id.kuaijietuceng) {
            // A new pop-up on every tap. The dismiss listener sets the field back to null, so
            // resetResouce and later taps do not see a window that is already closed.
            shortcutLayerManagerPopupWindow = new ShortcutLayerManagerPopupWindowZmn(this, getMapControl());

            shortcutLayerManagerPopupWindow.showShortcutLayerPop();

            // 弹窗消失时置空
            shortcutLayerManagerPopupWindow.setOnDismissListener(() -> shortcutLayerManagerPopupWindow = null);
        } else if (id == R.id.btn_i_select_detail_main_activity) {
            EditToolHelper.showDetails(this);

        } else if (id == R.id.fuzzy_search_bt) {
            startActivity(QueryActivity.class);

        } else if (id == cn.dradavo.mapzone.R.id.zoom_out_main_activity) {//缩小
            setActionInfo("点击缩小");
            getMapControl().ZoomOut();
            // After a zoom, the person-position aggregation task is started again when that
            // display is switched on in the config, so it runs for the new scale.
            if (MapzoneConfig.getInstance().getBoolean("IS_VISIBLE_PERSON_POS_AGGREGATION_DISTRIBUTE", false)) {
                PersonPositionAggregationDistributeTask.getInstance(this).start();
            }
        } else if (id == cn.dradavo.mapzone.R.id.zoom_in_main_activity) {//放大
            setActionInfo("点击放大");
            getMapControl().ZoomIn();
            if (MapzoneConfig.getInstance().getBoolean("IS_VISIBLE_PERSON_POS_AGGREGATION_DISTRIBUTE", false)) {
                PersonPositionAggregationDistributeTask.getInstance(this).start();
            }
        } else if (R.id.xh_address == id) {
            // Shows the contact list in place of the map and hides this button; checkMapFg shows
            // the button again.
            checkAdressFg();
            xh_address.setVisibility(View.INVISIBLE);

        } else if (R.id.ll_main_map_gps_satellite == id || R.id.tv_main_map_gps == id
                || R.id.img_main_map_gps_satellite == id || R.id.tv_main_map_gps_satellite_count == id
                || R.id.tv_main_map_gps_accuracy == id) {
            ToolBoxHelper.skipGpsControlActivity(this);
        } else if (R.id.fl_img_main_gps_question == id || R.id.img_main_gps_question == id
                || R.id.tv_main_map_gps_remind_message == id) {
            startActivity(new Intent(context, GpsLocatingRuleActivity.class));
        } else if (id == R.id.ll_tongzhigonggao) {
            TongzhigonggaoUtils.getInstance().executeTZGG();

        } else if (id == R.id.ll_xunhurenwu) {
            checkTaskFg();

        } else if (id == R.id.ll_peixunzhishi) {
            startActivity(new Intent(this, PXZSActivity.class));

        } else if (id == R.id.ll_guanhuqu) {
            // Centers and then zooms on the geometry of the first row of XH_MANAGE_AREA. A missing
            // table and a table with no rows give different messages.
            Table xh_manage_area = DataManager.getInstance().getTable("XH_MANAGE_AREA");
            if (xh_manage_area != null) {
                RecordSet recordSet = xh_manage_area.Query("*", "");
                if (recordSet != null && recordSet.getDataRows().size() > 0) {
                    DataRow dataRow = recordSet.getDataRows().get(0);
                    mapControl.getGeoMap().moveTo((IGeometry) dataRow.getGeometry());
                    mapControl.getGeoMap().zoomTo((IGeometry) dataRow.getGeometry());
                } else {
                    AlertDialogs.showCustomViewDialog(context, "管护区定位失败，未分配管护区");
                }
            } else {
                AlertDialogs.showCustomViewDialog(context, "管护区定位失败，请查看是否有管护区数据");
            }
        } else if (R.id.address_wenhao == id) {
            startActivity(CallPhoneExplainActivity.class);


        } else if (xh_main_map_event_edit_clear_img.getId() == id) {
            // 清除事件上的采点
            mainEventEditorHelper.eventClear();
        } else if (xh_main_map_event_edit_center_point_img.getId() == id) {
            // 事件中心落点
            mainEventEditorHelper.eventScreenCenterPoint();

        } else if (xh_main_map_event_edit_finish_img.getId() == id) {
            // 完成绘制
            mainEventEditorHelper.eventFinish();

        } else if (id == R.id.btn_delete_main_activity) {
            // 删除图形: the event's drawing in the event editor, else the map's selected features
            if (mainFunctionHelper.isUseEventMapPage()) {
                mainEventEditorHelper.eventDelete();
            } else {
                showDeleteBar();
            }

        } else if (id == R.id.bt_blueth_connect || id == R.id.query_state) {

        } else if (id == R.id.electric_quantity) {
            PatrolCardsModel.getInstance().getElectricQuantity();
        } else if (id == R.id.get_all_location) {

        } else if (id == R.id.set_location_frequency) {
            // Digits only and at most 5 characters, so the frequency is in 0 to 99999. An empty
            // field sets nothing.
            final EditText editText = new EditText(this);
            /**
             * 设置键盘监听只输入数字
             * */
            editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            /**
             * 限制只能五位数值
             * */
            InputFilter[] inputFilter = {new InputFilter.LengthFilter(5)};
            editText.setFilters(inputFilter);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("请输入设定频率");
            dialog.setView(editText);
            dialog.setPositiveButton("确认", (dialog1, which) -> {
                String frequency = editText.getText().toString();
                if (TextUtils.isEmpty(frequency)) {
                    return;
                }
                PatrolCardsModel.getInstance().setLocationFrequency(Integer.valueOf(frequency));
            });
            dialog.setNegativeButton("取消", (dialog12, which) -> {
                dialog12.dismiss();
            });
            dialog.show();
        } else if (id == R.id.delete_all_location) {
            PatrolCardsModel.getInstance().deleteAllLocationInfo();

        } else if (id == R.id.get_location_frequency) {
            PatrolCardsModel.getInstance().getLocationFrequency();
        } else if (id == R.id.get_residual_space) {
            PatrolCardsModel.getInstance().getResidualSpace();
        } else if (id == R.id.ll_blueth_connect_code) {
            //获取蓝牙设配器
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!bluetoothAdapter.isEnabled())
                bluetoothAdapter.enable();
            else {
                //要显示的是二维码扫描界面
                Intent intent = new Intent(this, CaptureActivity.class);
                intent.setAction("com.google.zxing.client.android.SCAN");

                // Restricts the scanner to the listed barcode formats.
                intent.putExtra("SCAN_FORMATS", "UPC_A,UPC_E,EAN_8,EAN_13,CODE_39,CODE_93,CODE_128,ITF,RSS_14,RSS_EXPANDED");
                startActivityForResult(intent, 0);
            }
        } else if (id == R.id.iv_bluetooth_connect_state) {
            // Toggles the card info panel. Opening it also asks the card for its battery level,
            // and the reply fills electric_quantity through the electricQuantity callback.
            if (linear_bluetooth_info.isShown()) {
                linear_bluetooth_info.setVisibility(View.GONE);
            } else {
                linear_bluetooth_info.setVisibility(View.VISIBLE);
                PatrolCardsModel.getInstance().getElectricQuantity();

            }

        } else if (id == R.id.white_list_setting_hint) {
            Intent intent = new Intent();
            intent.setClass(this, XhKeepBackgroundActivity.class);
            startActivity(intent);
            whiteListSettingHint.setVisibility(View.GONE);

        }
    }

    @Override
    protected void onActivityResult_try(int requestCode, int resultCode, Intent data) throws Exception {
        // Every result that carries a data URI is handled the same way, whatever the request code:
        // the path of its URI is hashed and sent to the card as firmware.
        if (data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        String path = uri.getPath();
        // The path string of the URI is passed to hashV2, not bytes read from the file here; both
        // the result and the path go to patrilCardsFota.
        byte[] FOTA_DATA = BytesUtils.hashV2(path);
        PatrolCardsModel.getInstance().patrilCardsFota(FOTA_DATA, path);

    }

    /**
     * Ends a card track, setting status 2 at once. With the card linked, the sync overlay opens
     * and getAllLocationInfo asks the card for every point of the saved track id; false closes the
     * overlay with an error, while true leaves the ending to the syncAllLocationSucceed or
     * locationInfo callbacks. Without a link, the user may force the end, which stamps the end
     * time, closes the service, clears the stored track id and sets pattern 3 without pulling
     * points.
     */
    public void closeTrack() {//正常关闭蓝牙管理
        MZLog.MZStabilityLog("轨迹：" + TagUtils.getInstance().getTAG() + "关闭轨迹巡护");
        TrackStatusManager.getInstance().setCurrent_track_status(2);
        if (BlueToothStateManage.getInstance().isBlueToothLinkState()) {
            showProcessBar("正在同步轨迹，请不要关闭巡护卡");
            String trackId = BlueToothStateManage.getInstance().getTrackId(context);
            if (!PatrolCardsModel.getInstance().getAllLocationInfo(trackId, processBar)) {
                dismissProcessBar();
                AlertDialogs.showCustomViewDialog(this, "轨迹同步失败，请确认巡护卡连接状态");
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示!");
            builder.setMessage("未连接巡护卡，强制结束巡护会导致巡护数据不完整，后续可以在“信息”->“我的轨迹”中进行处理");
            builder.setPositiveButton("强制结束", (dialog, which) -> {
                MZLog.MZStabilityLog("强制结束");
                updateTrackEndTime();
                closeTrackService();
                BlueToothStateManage.getInstance().setTrackId(context, "");
                TrackStatusManager.getInstance().setTrackPattern(3, homeFragment);
            });
            builder.setNegativeButton("取消", (dialog, which) -> {
                dialog.dismiss();
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            Window window = alertDialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The dialog is 90 percent of the screen width, computed in integers with the
            // multiplication first: on a 1080-pixel screen, 1080 * 9 / 10 = 972 pixels.
            layoutParams.width = getScreenWidth(context) * 9 / 10;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }

        // Refreshes the GPS message from the last event code right away, without waiting for the
        // sync or the dialog's answer.
        if (this.mainGpsStatusHelper != null) {
            this.mainGpsStatusHelper.updateGpsMessage(new GpsMessageEvent(getGpsMessageEventByGPSStatus()));
        }
    }

    /**
     * Writes the current time as a 14-digit yyyyMMddHHmmss string into the endtime column of the
     * track row whose track_create_time equals the track database's current create time. When
     * trackDataBase is null nothing is written.
     */
    final void updateTrackEndTime() {
        long currentTime = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = sdf.format(currentTime);
        TrackDataBase trackDB = TrackManager.getInstance().trackDataBase;
        if (trackDB != null) {
            ContentValues trackValues = new ContentValues();
            trackValues.put("endtime", time);
            trackDB.update("track", trackValues, " track_create_time = ?", new String[]{TrackManager.getInstance().trackDataBase.getTrackCreateTime()});
        }
    }

    // 巡护卡回调监听
    private void setPatrolCardsListening() {
        // The card replies below mostly update views inside runOnUiThread. locationInfo writes
        // points to the database on whatever thread delivers the reply. Registration happens from
        // onCreate_try after initView, because the callbacks write into the views found there.
        patrolCardsCallback = new PatrolCardsCallback() {
            @Override
            public void queryCardsState(int status) {
                runOnUiThread(() -> {
                    // Maps the card status to label text: 21, 22 and 2 each have their own label
                    // and set or clear the memory caption, and any other value shows 未连接 with an
                    // empty caption. Status 22 also calls openTrack, outside the UI post.
                    if (status == 21) {
                        tv_patrol_state.setText("不在巡护");
                    } else if (status == 22) {
                        tv_data_memory.setText("剩余存储空间：");
                        tv_patrol_state.setText("巡护中");
                    } else if (status == 2) {
                        tv_data_memory.setText("剩余存储空间：");
                        tv_patrol_state.setText("已连接");
                    } else {
                        tv_data_memory.setText("");
                        tv_patrol_state.setText("未连接");
                    }
                });
                if (status == 22) {
                    openTrack();
                }
            }

            @Override
            public void electricQuantity(byte[] data) {
                runOnUiThread(() -> {
                    if (!BytesUtils.isBlank(data)) {
                        // data[10] is a signed Java byte, and adding 256 to negatives reads it as
                        // 0 to 255; for example byte -56 becomes 200.
                        int battery = (int) data[10];
                        if (battery < 0) {
                            battery += 256;
                        }
                        electric_quantity.setText(battery + "");

                        // Bytes 12, 13 and 14 supply day, month and year, with one added to the
                        // day. They are joined as 2000 plus the year, then month and day each
                        // zero-padded to two digits with %02d (3 becomes "03"), and parsed as
                        // yyyyMMdd.
                        int x = (int) data[12] + 1;//换算为完整日期的天
                        int m = (int) data[13];
                        int y = (int) data[14];
                        MZLog.MZStabilityLog("x:" + x + " m:" + m + " y:" + y);
                        showji_info.setText(BytesUtils.bytesToHexString(data, 15, 16));//串号
                        electric_quantity.setText(battery + "");
                        getResidualSpace.setText("剩余存储空间：");

                        try {
                            Date date = dateFormat.parse("" + (2000 + y) + String.format("%02d", m) + String.format("%02d", x));
                            // The expiry date is passed in seconds since the epoch (getTime() /
                            // 1000). A parse failure skips only this update; the remaining-days
                            // and signal updates below still run.
                            mainBluetoothStatusHelper.reflectionUpdateExpireDate(date.getTime() / 1000);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        mainBluetoothStatusHelper.reflectionUpdateRemainingDays(0);
                        mainBluetoothStatusHelper.updateSignalState(battery, 0, false);
                    }
                });
            }

            /**
             * 获取数据空间
             * */
            @Override
            public void residualSpace(byte[] data, int space) {
                runOnUiThread(() -> {
                    if (!BytesUtils.isBlank(data)) {
                        // z_space comes from bytes 8 to 11 when the reply has at least 12 bytes
                        // and is 0 otherwise; y_size comes from bytes 4 to 7 when the reply has
                        // more than 4 bytes and equals z_space otherwise. Both are decoded by
                        // byteToUInt.
                        int z_space = 0, y_size;
                        if (data.length >= 12) {
                            z_space = BytesUtils.byteToUInt(new byte[]{data[8], data[9], data[10], data[11]});
                        }
                        if (data.length <= 4) {
                            y_size = z_space;
                        } else {
                            y_size = BytesUtils.byteToUInt(new byte[]{data[4], data[5], data[6], data[7]});
                        }
                        // z_space / space is turned into whole hours (kBTime) and whole days
                        // (m_birth). For example z_space 864000 with space 10 gives 86400, which
                        // is 1440 minutes, 24 hours and 1 day, so the text is "1天". More than
                        // 30000 days shows the capped text, and under one hour the raw quotient is
                        // shown.
                        int kBTime = (z_space / space / 60) / 60;
                        int m_birth = kBTime / 24;
                        String textTime;
                        textTime = m_birth > 30000 ? "超过25个月" : m_birth > 0 ? m_birth + "天" : (kBTime > 0 ? kBTime + "小时" : (z_space / space) + "");
                        getResidualSpace.setText(textTime);
                        // This second setText replaces the time text computed above. The caption
                        // shows free and total size in KiB as (y_size - z_space) / 1024 and y_size
                        // / 1024; for example y_size 2097152 and z_space 1048576 give 1024k/2048k.
                        getResidualSpace.setText(getString(R.string.residual_space) + (y_size - z_space) / 1024 + "k/" + y_size / 1024 + "k");
                        tv_data_memory.setText("剩余存储空间:" + (y_size - z_space) / 1024 + "k/" + y_size / 1024 + "k");

                    }
                });
            }

            @Override
            public void locationFrequency(int fre) {
                runOnUiThread(() -> {
                    // The frequency is shown with an ms unit exactly as the card reported it.
                    getLocationFrequency.setText("记录频率：" + fre + "ms");
                });
            }

            // A one-byte reply ends the sync as failed. A longer reply is turned into hex text and
            // split on spaces. More than one field is decoded as a location, saved to the
            // trackPoint table (its row id goes to the sync screen) and then to TrackManager. A
            // single field is read as UTF-8, and "!" closes the overlay with a message to fetch
            // the track again.
            @Override
            public void locationInfo(byte[] data) {
                /**
                 * 记录数据同步
                 * */
                if (data.length == 1) {
                    // 0x02 only shows the format error and leaves the overlay and the sync
                    // screen's button as they are. Any other single byte closes the overlay,
                    // re-enables the button and shows the general failure.
                    if (data[0] == 0x02) {
                        runOnUiThread(() -> {
                            AlertDialogs.showCustomViewDialog(context, "轨迹同步失败,数据格式不对");
                        });
                    } else {
                        runOnUiThread(() -> {
                            dismissProcessBar();
                            /**
                             * 移动定位Activity中的按钮可用
                             * */
                            if (localtionActivity != null) {
                                localtionActivity.setBtnEnable();
                            }
                            AlertDialogs.showCustomViewDialog(context, "轨迹同步失败");
                        });
                    }
                    return;
                }
                /**
                 * 轨迹点保存
                 * */
                String content = ZmnUtils.bytesTohexString(data);
                // Only the number of fields matters here; the point itself is decoded from the raw
                // bytes by bytesTolocationInfo.
                String[] values = content.replace(" ", ",").split(",");
                if (values.length < 0) {
                    return;
                }
                // The database row is written first so its id can be shown on the sync screen,
                // then the same point goes to TrackManager.
                if (values.length != 1) {
                    MZLog.MZStabilityLog("轨迹：收到巡护卡发送的轨迹点：" + content + "  序号" + trackPointCountNum);
                    LocationBean locationInfo = ZmnUtils.bytesTolocationInfo(data);
                    long id = saveOrUpdateTrackPoint(locationInfo);
                    if (localtionActivity != null) {
                        localtionActivity.addLocationList(locationInfo, id);
                    }
                    saveOrUpdateTrackPoint2(locationInfo);
                } else {
                    String reply = null;
                    try {
                        reply = new String(data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if ("!".equals(reply)) {
                        dismissProcessBar();
                        AlertDialogs.showCustomViewDialog(context, "轨迹同步失败,请重新获取轨迹");
                    }
                }
            }

            // Also reached from the showProcessBar watchdog with null data and isSync false. The
            // track is then still closed, its end time stamped, the stored track id cleared and
            // the pattern set to 3, but no success message is shown.
            @Override
            public void syncAllLocationSucceed(byte[] data, boolean isSync) {
                /**
                 * 同步成功结果处理
                 * */
                runOnUiThread(() -> {
                    dismissProcessBar();
                    updateTrackEndTime();
                    closeTrackService();
                    if (isSync) {
                        AlertDialogs.showCustomViewDialog(context, "轨迹同步成功");
                    }
                    /**
                     * 移动定位Activity中的按钮可用
                     * */
                    if (localtionActivity != null) {
                        localtionActivity.setBtnEnable();
                    }
                    BlueToothStateManage.getInstance().setTrackId(context, "");
                    TrackStatusManager.getInstance().setTrackPattern(3, homeFragment);
                });
            }

            /**
             * 删除所有数据监听
             * */
            @Override
            public void deleteAllLocationInfo(boolean isSuccesssDeleteAllLocationInfo) {
                runOnUiThread(() -> {
                    if (isSuccesssDeleteAllLocationInfo) {
                        Toast.makeText(context, "数据删除成功", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, "数据删除失败", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void reFotaedCard(String patri_fota_version) {
                runOnUiThread(() -> {
                    Toast.makeText(context, "巡护卡固件下载成功：" + patri_fota_version, Toast.LENGTH_LONG).show();
                });
            }
        };
        // Hands the callback to the card model together with this activity's context.
        PatrolCardsModel.getInstance().setPatrilCardsCallBack(patrolCardsCallback, context);
    }

    /**
     * Width in pixels of the default display, used to size dialogs to 90 percent of it.
     */
    public int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Posts setQueryState(true) to the UI thread. It is reached when the card reports status 22.
     */
    final void openTrack() {
        /**
         * 设置巡护卡蓝牙连接状态
         * */
        runOnUiThread(() -> {
            PatrolCardsModel.getInstance().setQueryState(true);
        });
    }

    /*
     * 闭环删除轨迹
     *
     * */
    public void deleteTrack() {
        // Deletes every trackPoint row whose track_create_time equals TrackManager's current track
        // name; errors are printed and swallowed.
        try {
            db.delete("trackPoint", "track_create_time=?", new String[]{TrackManager.getInstance().getCurrentTrackName()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //闭环保存轨迹，返回插入的行号
    private long saveOrUpdateTrackPoint(LocationBean locationBean) {
        // Stays 0 when anything throws before the insert returns.
        long flag = 0;
        try {
            ContentValues values = new ContentValues();
            String currentTrackName = TrackManager.getInstance().getCurrentTrackName();
            values.put("track_create_time", currentTrackName);
            // point_id takes the counter before the increment, so the first point of a run is
            // saved with 0.
            values.put("point_id", trackPointCountNum);
            trackPointCountNum++;
            // Longitude and latitude pass through DateUtils.getFormat and are parsed back to
            // Double, so the stored value keeps only the precision that formatting keeps.
            values.put("point_lon", Double.valueOf(DateUtils.getFormat(locationBean.getLon())));
            values.put("point_lat", Double.valueOf(DateUtils.getFormat(locationBean.getLat())));
            values.put("point_gpstime", Long.valueOf(locationBean.getTime()));
            values.put("xh_point_direction", Float.valueOf(locationBean.getNavigation()));
            values.put("xh_point_speed", Float.valueOf(locationBean.getSpeed()));
            values.put("xh_point_altitude", Float.valueOf(locationBean.getHeight()));
            flag = db.insert("trackPoint", values);
            MZLog.MZStabilityLog("轨迹：saveOrUpdateTrackPoint：保存轨迹点到数据库。 TrackCreateTime：" + currentTrackName);
            // This lookup only logs when the track row for this create time is missing; the point
            // has already been inserted either way.
            Cursor cursor = db.rawQuery("select * from track where track_create_time = ?", new String[]{String.valueOf(currentTrackName)});
            if (cursor != null && cursor.getCount() == 0) {
                MZLog.MZStabilityLog("轨迹：saveOrUpdateTrackPoint：轨迹表的轨迹数据丢失：" + currentTrackName);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Hands the point to TrackManager with position, altitude and speed only. GPS time, validity,
     * distance and direction are left empty or zero, and isCommited is -1.
     */
    private void saveOrUpdateTrackPoint2(LocationBean locationBean) {
        TrackPoint _trackPoint = new TrackPoint();

        // This runs right after saveOrUpdateTrackPoint, so the counter has already moved on: the
        // first point is point_id 0 in its trackPoint row but 1 here.
        _trackPoint.setPointId(trackPointCountNum);
        _trackPoint.setPointLon(locationBean.getLon());
        _trackPoint.setPointLat(locationBean.getLat());
        _trackPoint.setPointGpsTime("");
        _trackPoint.setPointValid(0);
        _trackPoint.setPointGpsTimeLong(0);
        _trackPoint.setPointDistance(0.0);
        _trackPoint.setAltitude(locationBean.getHeight());
        _trackPoint.setDirection(0.0);
        _trackPoint.setSpeed(locationBean.getSpeed());
        _trackPoint.setIsCommited(-1);

        TrackManager.getInstance().saveTrackPoint(_trackPoint);
    }


    /**
     * Returns the local copy of the event-editor flag, refreshed in onNewIntent_try and
     * eventTitleBarBack; the other mode checks in this class ask
     * mainFunctionHelper.isUseEventMapPage() instead.
     */
    public boolean isUseEventMapPage() {
        return isUseEventMapPage;
    }

    /**
     * An intent saved in MainFunctionDataSharedPreference replaces the one delivered. With a
     * PAGE_FOR_MAP extra, the helper decides the mode and the matching layout is shown; without
     * that extra, or with a null intent, the plain map layout is restored.
     */
    @Override
    protected void onNewIntent_try(Intent intent) throws Exception {
        super.onNewIntent_try(intent);
        Intent savedIntent = MainFunctionDataSharedPreference.getInstance(context).getIntentEventDataFromSharedPreference();
        if (savedIntent != null) {
            intent = savedIntent;
        }
        Log.d(StringUtils.TAG, "重新启动首页,onNewIntent_try..intent-> " + intent + " isUseEventMapPage-->" + isUseEventMapPage);

        // title_for_function is made visible first; showMainMapLayout hides it again when the
        // helper does not enter the event editor.
        if (intent != null && intent.hasExtra("PAGE_FOR_MAP")) {
            title_for_function.setVisibility(View.VISIBLE);

            // 切换到事件编辑器_手绘矢量工具模式
            mainFunctionHelper.gotoMapPage(intent, xh_action_bar_title_tv);

            // 事件编辑器模式
            isUseEventMapPage = mainFunctionHelper.isUseEventMapPage();
            if (isUseEventMapPage) {
                showEventMapLayout();
            } else {
                showMainMapLayout();
            }
        } else {
            showMainMapLayout();
        }
    }

    // 事件编辑器模式下按键返回首页，删除键除外
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // In the event editor, any key other than delete leaves the editor and is not passed on to
        // super, so nothing else sees it. Outside the editor every key is dispatched normally.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            // 删除键
            return super.dispatchKeyEvent(event);

        } else {
            if (mainFunctionHelper.isUseEventMapPage()) {
                eventTitleBarBack();
                return false;
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
    }

    /**
     * While the MXhPopupWindow singleton exists and is showing, every touch is dropped before it
     * reaches any view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 拦截点击事件
        if (MXhPopupWindow.getInstance() != null) {
            boolean show = MXhPopupWindow.getInstance().isShowing();
            if (show)
                return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Leaves the event editor: clears the local flag, lets the helper restore the map page and
     * hides the team info panel. Outside the editor it does nothing.
     */
    private void eventTitleBarBack() {
        if (mainFunctionHelper.isUseEventMapPage()) {
            isUseEventMapPage = false;
            // 退出事件编辑器，显示首页
            mainFunctionHelper.backMapPage(title_for_function);
            map_team_info_ll.setVisibility(View.GONE);
        }
    }


    /**
     * Order matters. initView must find the views before the helpers that receive them are built,
     * the data-open listener must exist before homeScreenHelper registers it, and
     * setPatrolCardsListening needs the card views. blueToothInit uses mainBluetoothStatusHelper,
     * so it runs after the helpers are created.
     */
    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        //设置调试日志
        MZLog.setIsDebug(true);
        Log.d(StringUtils.TAG, "onCreate_try" + isUseEventMapPage);

        //初始化视图
        initView();
        initDataOpenListener();

        //初始化巡护相关对象
        ServerStatus.getInstance().setContext(this);

        //初始化轨迹和事件
        mainTrackHelper = new XHMainTrackHelper(this, patrol_status_timesum_chronometer, main_map_stop_track_status_child_ll,
                main_stop_track_status_view_line1, map_start_track_img, patrol_status_distance_tv);
        mainFunctionHelper = new XHMainFunctionHelper(this, mTabHost, realTabContent, activity_main_layout_center_content,
                xh_map_location_items_ll, map_start_track_img);

        mainGpsStatusHelper = new XHMainGpsStatusHelper(this, img_main_map_gps_satellite,
                tv_main_map_gps_satellite_count, tv_main_map_gps_accuracy, tv_main_map_gps_remind_message);
        mainEventEditorHelper = new XHMainEventEditorHelper(this, xh_main_map_event_edit_ll, xh_main_map_event_edit_clear_img,
                xh_main_map_event_edit_center_point_img, xh_main_map_event_edit_finish_img,
                xh_main_map_event_edit_point_input_area_layout, event_edit_point_area_input_et);
        mainBluetoothStatusHelper = new XHMainBluetoothStatusHelper(this);
        // Adds 影像下载 to the shortcut layer's bottom menu at most once; resetResouce clears the
        // whole list on teardown.
        if (!APPConfiguration.ShortCutLayer.bottomMenus.contains("影像下载")) {
            APPConfiguration.ShortCutLayer.bottomMenus.add("影像下载");
        }

        // Runs after coordinateTopView's first layout pass: loads the main track database and
        // hides the inherited menu frame.
        coordinateTopView.post(() -> {
            TrackStatusManager.getInstance().getTrackDataBaseMain(); //轨迹
            coordinateTopView.findViewById(cn.dradavo.mapzone.R.id.fl_menu_main_activity).setVisibility(View.INVISIBLE);
        });


        homeScreenHelper.registDataOpenListener(dataOpenListener);
        // When no project folder for the logged-in user exists, the map is centered after one
        // second through initMapLocation; otherwise centering is left to afterDataOpen once the
        // data opens.
        if (TextUtils.isEmpty(getOpenProjectFileDir())) {
            getMapControl().postDelayed(this::initMapLocation, 1000);
        }
        initPersonPositionAggregationTool();
        // The track helper is handed to the checker before check() runs.
        checkTrackUtils = new CheckTrackUtils(context);
        if (checkTrackUtils != null) {
            checkTrackUtils.setMainTrackHelper(mainTrackHelper);
            checkTrackUtils.check();
        }
        findViewById(R.id.ll_blueth_connect_code).setOnClickListener(this);
        setPatrolCardsListening();
        Intent intent = getIntent();
        if (intent != null) {
            // remoteVersion is -1 when the launching intent does not carry it, and downLoadData
            // receives that value unchanged.
            int update = intent.getIntExtra("remoteVersion", -1);
            mainFunctionHelper.downLoadData(update);
        }
        uploadUserInfo();
        if (AppConstant.isUserVoice) {
            initEmutils();
        }

        // 网络不可用时，延时刷新地图
        if (!NetworkUtils.isConnected()) {
            // Without a network, the map is refreshed asynchronously one second later, posted on
            // tv_location_lonlat's queue.
            tv_location_lonlat.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mapControl.getGeoMap().refreshAsync();
                }
            }, 1000);
        }

        // 开始初始化蓝牙连接
        blueToothInit();

        // This second call adds nothing, because aggregationTool was already set by the first call
        // above.
        initPersonPositionAggregationTool();

        /**
         * 公告栏初始化
         * */
        new TongzhigonggaoUtils(XHMainActivity.this);
        new KaoQinUtils(XHMainActivity.this);

        GrayscaleUpdateHelper.getInstance().uploadSofrWareInfo(new UniCallBack<String>() {

            @Override
            protected void onResult_try(int level, String tag, String message) throws Exception {
                MZLog.MZStabilityLog(tag + "   " + message);
                Log.e("onCreate", "上传软件信息：" + tag + "   " + message);
            }
        });

        // 默认轨迹线宽度0.6，轨迹点边框宽度0.7
        GpsTrackOverlayLayer.trackLineWidth = (float) 0.6;
        // Both widths are static fields of GpsTrackOverlayLayer, so they apply to every track
        // overlay in the process, not only this activity's.
        GpsTrackOverlayLayer.trackBorderWidth = (float) 0.7;
    }

    /**
     * Turns on auto-connection, tries a connection now and shows the result: 0 shows the
     * connecting text with the saved MAC info, -2 shows 未连接, and any other code leaves the
     * indicator as it is. autoConnectionBlueTooth is started whatever the result.
     */
    public void blueToothInit() {
        BlueToothStateManage.getInstance().setOpenAutoConnection(true);
        int ret = BlueToothManage.getInstance().connectionBlueTooth(context);
        if (ret == 0) {//初始化蓝牙连接
            mainBluetoothStatusHelper.updateBluConnectState(2, "正在连接 " + BlueToothStateManage.getInstance().getBlueToothMacInfo(context));
        } else if (ret == -2) {
            mainBluetoothStatusHelper.updateBluConnectState(2, "未连接");
        }
        BlueToothManage.getInstance().autoConnectionBlueTooth(context);
    }

    /**
     * Needs a network connection and a saved last_login_phone. The user row is looked up by that
     * phone, and its ids and organisation fields go out as JSON extra data before a software-info
     * upload with no callback. Any failure, including a missing user row, is caught and printed.
     */
    private void uploadUserInfo() {
        if (!NetworkUtils.isConnected()) return;
        try {
            String last_login_phone = getSharedPreferences("user_info", MODE_PRIVATE).getString("last_login_phone", "");
            if (!TextUtils.isEmpty(last_login_phone)) {
                XhUser xhUser = DBManager.getInstance().getUserOperations().selectByUserPhone(last_login_phone);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_phone_num", last_login_phone);
                jsonObject.put("user_id", xhUser.getUser_id());
                jsonObject.put("real_name", xhUser.getUserName());
                jsonObject.put("org_id", xhUser.getOrg_id());
                jsonObject.put("org_bh", xhUser.getOrg_bh());
                jsonObject.put("org_name", xhUser.getOrg_name());
                GrayscaleUpdateHelper.getInstance().setExif(jsonObject.toString());
                GrayscaleUpdateHelper.getInstance().uploadSofrWareInfo(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onCreate_try when AppConstant.isUserVoice is set; options, call kit and login
     * are set up in that order.
     */
    public void initEmutils() {
        EMUtils emUtils = new EMUtils(getApplicationContext());
        emUtils.initEMOptions();
        emUtils.initEaseCallKit();
        emUtils.initEMlogin();
    }

    /**
     * Same code mapping as blueToothInit plus -4, which shows the waiting text with the MAC info.
     * Auto-connection is not restarted here.
     */
    @Override
    protected void onRestart_try() throws Exception {
        super.onRestart_try();
        //恢复连接
        int ret = BlueToothManage.getInstance().connectionBlueTooth(context);
        if (ret == 0) {
            mainBluetoothStatusHelper.updateBluConnectState(2, "正在连接 " + BlueToothStateManage.getInstance().getBlueToothMacInfo(context));
        } else if (ret == -2) {
            mainBluetoothStatusHelper.updateBluConnectState(2, "未连接");
        } else if (ret == -4) {
            mainBluetoothStatusHelper.updateBluConnectState(2, "等待连接 " + BlueToothStateManage.getInstance().getBlueToothMacInfo(context));
        }
    }

    /**
     * Setting pattern 0 shows the GPS status bar and the coordinate text and hides the Bluetooth
     * bar; any other pattern does the reverse.
     */
    public void refreshPatrolPattern() {

        if (TrackStatusManager.getInstance().getTrackSettingPattern() == 0) {
            rl_main_map_gps_layout.setVisibility(View.VISIBLE);
            ll_main_map_bluetooth.setVisibility(View.GONE);
            tv_location_lonlat.setVisibility(View.VISIBLE);
        } else {
            rl_main_map_gps_layout.setVisibility(View.GONE);
            ll_main_map_bluetooth.setVisibility(View.VISIBLE);
            tv_location_lonlat.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume_try() throws Exception {
        super.onResume_try();
        initLocalTileLayer();
        String lastLoginPhone = getSharedPreferences("user_info", MODE_PRIVATE).getString("last_login_phone", "");
        Log.e("onResume_try", "onResume_try: ");

        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "onResume_try: ");

        TrackManager.getInstance().trackDataBase.setContext(context);

        // The message only needs to exist; obsHandler never reads obj.
        Message msg = new Message();
        msg.obj = lastLoginPhone;
        // 30秒后上传应用日志
        obsHandler.sendMessageDelayed(msg, 1000 * 30);
        // Returns to the map when the last tab was one that opens a pop-up or form instead of tab
        // content.
        if (currentTab.equals("事件上报") || currentTab.equals("考勤")) {
            currentTab = "地图";
            checkMapFg();
        }
    }

    @Override
    protected void onPause_try() throws Exception {
        super.onPause_try();
    }


    // 数据打开后的监听事件
    public void initDataOpenListener() {
        // afterDataOpen posts its UI work to the main thread and centers the map only when
        // DataManager reports no data loaded. The GuanHuQuRangeUtils singleton is passed to
        // addTrackListeners on every data open, each time as the same object.
        dataOpenListener = new HomeScreenHelper.IDataOpenListener() {

            @Override
            public void afterDataOpen(String dbName) {
                runOnUiThread(() -> {
                    MZLog.MZStabilityLog("XhMainActivity: 数据打开完成");
                    Log.i(StringUtils.TAG, "数据打开完成:" + dbName);
                    if (isOpenHistoryProject) {
                        isOpenHistoryProject = false;
                    }
                    if (!DataManager.getInstance().isLoadData()) {
                        initMapLocation();
                    }
                });

                //打开项目后启动管护辖区定位检查
                GuanHuQuRangeUtils guanHuQuRangeUtils = GuanHuQuRangeUtils.getInstance();
                guanHuQuRangeUtils.setContext(XHMainActivity.this);
                MapzoneApplication.getInstance().addTrackListeners(guanHuQuRangeUtils);

            }

            @Override
            public void beforeDataOpen(String mpkName) {
            }

            // Handles only the first failure. It deletes and rewrites the spatial reference config
            // from assets in 1024-byte chunks, starts a data download for the current user and
            // returns true. An IOException while copying is logged, and the download still starts.
            @Override
            public boolean openDataFailed(String errorMessage) {
                if (!isFirstOpenFaild) {
                    return false;
                }
                isFirstOpenFaild = false;

                // 第一次打开出错时，从assets重新释放坐标系描述文件
                try {
                    // The target file is deleted and recreated empty before the copy, so a partly
                    // written older file is not appended to.
                    String scrPath = MapzoneConfig.getInstance().getMZSpatialreferenceCFGPath();
                    File initFile = new File(scrPath);
                    if (initFile.exists()) {
                        initFile.delete();
                    }
                    // 创建新文件
                    initFile.createNewFile();

                    byte[] buff = new byte[1024];
                    try (BufferedInputStream bufin = new BufferedInputStream(getAssets().open("spatialreference.cfg"));
                         FileOutputStream fout = new FileOutputStream(initFile, false)) {
                        int len = 0;
                        while ((len = bufin.read(buff, 0, buff.length)) != -1) {
                            fout.write(buff, 0, len);
                        }
                    }
                } catch (IOException e) {
                    MZLog.MZStabilityLog("释放spatialreference.cfg出问题");
                    e.printStackTrace();
                }

                // The download is keyed by the current user's ids, organisation fields, zone code
                // and phone, with the service address from Constances.
                XhUser user = UserManager.getInstance().getXhUser();
                String userId = user.getUser_id();
                String orgId = user.getOrg_id();
                String orgbh = user.getOrg_bh();
                String zqcode = user.getZqcode();
                String suffix = Constances.getSERVICE_IP();
                String phoneNum = user.getUser_phone_num();
                ZMNDataTransmission.getInstance().downloadData(XHMainActivity.this, orgId, userId, orgbh, zqcode, suffix, phoneNum);

                return true;
            }
        };
    }

    /**
     * Turns on the two 天地图 tile layers, then centers at scale 12000 on the last GPS fix when
     * either coordinate is positive. Otherwise it uses the last track point when either of its
     * coordinates is positive, and with neither the view is left as it is.
     */
    public void initMapLocation() {

        getMapControl().getTileLayerManager().setLayerVisible("天地图行政图", true);
        getMapControl().getTileLayerManager().setLayerVisible("天地图标注", true);
        double dx, dy;
        dx = MapStatusManager.getInstance().getGpsx();
        dy = MapStatusManager.getInstance().getGpsy();
        // For example gpsx 0 and gpsy 0 skip this branch and fall through to the last track point.
        if (dx > 0 || dy > 0) {//有gps信号
            Log.d(StringUtils.TAG, "有gps信号，默认到当前位置,默认在1:1.2万，" + " " + dx + "," + dy);
            getMapControl().setMapCenter(dx, dy);
            getMapControl().setMapScale(12000);
            return;
        } else {//无gps信号  取最后一个轨迹点的位置定位
            TrackPoint lastTrackPoint = TrackStatusManager.getInstance().getLastTrackLastPoint();
            if (lastTrackPoint != null) {
                double mapCenterX = lastTrackPoint.getPointLon();
                double mapCenterY = lastTrackPoint.getPointLat();
                if (mapCenterX <= 0 && mapCenterY <= 0) {
                    return;
                }
                Log.d(StringUtils.TAG, "获取最后一条轨迹的最后一个轨迹点并定位,默认在1:1.2万");
                getMapControl().setMapCenter(mapCenterX, mapCenterY);
                getMapControl().setMapScale(12000);
            }
        }
    }

    /**
     * Set once a bind is requested or a service is already attached; while it is true,
     * doBindServiceTest does not bind again.
     */
    private boolean mIsBound = false;
    private ZmnLocationService zmnService;
    private ZmnBinder zmnBinder;

    /**
     * Starts and binds ZmnLocationService. On connection it takes the service from the binder and,
     * only when fine-location permission is granted, adds it as a GPS status listener and sets
     * this activity as its location listener.
     */
    public void doBindServiceTest(boolean reLoad) {
        if (zmnService != null) {
            mIsBound = true;
            return;
        }
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                zmnBinder = ((ZmnBinder) service);
                zmnService = (ZmnLocationService) zmnBinder.getService();
                if (ActivityCompat.checkSelfPermission(XHMainActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ) {
                    return;
                }
                // locationManager is static, so the first lookup is reused by later instances of
                // this activity.
                if (locationManager == null) {
                    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                }
                locationManager.addGpsStatusListener(zmnService);
                zmnService.setLocationChangedListener(XHMainActivity.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // Only the service reference is dropped; mIsBound stays true.
                zmnService = null;
            }
        };
        if (!mIsBound) {
            Intent IntentService = new Intent(this, ZmnLocationService.class);
            startService(IntentService);
            bindService(IntentService, mConnection, Context.BIND_AUTO_CREATE);
            mIsBound = true;
        }
    }

    private static LocationManager locationManager;

    /**
     * From Lollipop on, only MyJobService is started, so this path binds no ZmnLocationService and
     * leaves mConnection null; older versions use doBindServiceTest.
     */
    @Override
    public void doBindService(boolean reLoad) {
        super.doBindService(reLoad);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startService(new Intent(this, MyJobService.class));
        } else {
            doBindServiceTest(reLoad);
        }
    }

    /**
     * 加载基础控件
     */
    public void initView() {

        // initView looks up the views this class uses and wires their clicks to onClick. It must
        // run before the helpers are built in onCreate_try and before any card callback touches
        // the views. showMainMapLayout runs before initTabHost, while the tab host has no tabs
        // yet.
        this.setIsShowTitleBar(false);

        gpsLocation = findViewById(cn.dradavo.mapzone.R.id.v_location_map_control);
        xh_main_title_text = (TextView) findViewById(R.id.xh_main_title_text);
        main_page_sos_btn = (ImageView) findViewById(R.id.xh_main_page_sos_btn);

        address_wenhao = findViewById(R.id.address_wenhao);


        //开启巡护按钮布局
        title_for_function = findViewById(R.id.title_for_function);
        xh_action_bar_back_img = (ImageView) findViewById(R.id.xh_action_bar_back_img);
        xh_action_bar_title_tv = (TextView) findViewById(R.id.xh_action_bar_title_tv);

        //主题首页的底部导航栏
        realTabContent = (FrameLayout) findViewById(R.id.realtabcontent);


        xh_map_location_items_ll = (LinearLayout) findViewById(R.id.map_show_event_detail_content_ll);

        xh_map_start_track_rl = (RelativeLayout) findViewById(R.id.xh_map_start_track_rl);
        map_start_track_img = (ImageView) findViewById(R.id.xh_map_start_track_img);

        tv_location_lonlat = (TextView) findViewById(R.id.tv_location_lonlat);

        main_map_stop_track_status_child_ll = (LinearLayout) findViewById(R.id.main_map_stop_track_status_child_ll);
        main_stop_track_status_view_line1 = findViewById(R.id.main_stop_track_status_view_line1);
        main_map_stop_track_btn_rl = findViewById(R.id.main_map_stop_track_btn_rl);
        xh_map_stop_track_small_ll = (LinearLayout) findViewById(R.id.xh_map_stop_track_small_ll);
        xh_map_stop_track_small_img = (ImageView) findViewById(R.id.xh_map_stop_track_small_img);
        patrol_status_distance_tv = (TextView) findViewById(R.id.patrol_status_distance_tv);
        patrol_status_timesum_chronometer = (Chronometer) findViewById(R.id.patrol_status_timesum_chronometer);

        rl_main_map_gps_layout = (RelativeLayout) findViewById(R.id.rl_main_map_gps_layout);
        ll_main_map_gps_satellite = (LinearLayout) findViewById(R.id.ll_main_map_gps_satellite);
        img_main_map_gps_satellite = (ImageView) findViewById(R.id.img_main_map_gps_satellite);
        tv_main_map_gps_satellite_count = (TextView) findViewById(R.id.tv_main_map_gps_satellite_count);
        tv_main_map_gps_accuracy = (TextView) findViewById(R.id.tv_main_map_gps_accuracy);
        tv_main_map_gps_remind_message = (TextView) findViewById(R.id.tv_main_map_gps_remind_message);
        fl_img_main_gps_question = (FrameLayout) findViewById(R.id.fl_img_main_gps_question);
        img_main_gps_question = (ImageView) findViewById(R.id.img_main_gps_question);
        ll_main_map_bluetooth = (LinearLayout) findViewById(R.id.ll_main_map_bluetooth);

        ll_main_map_gps_satellite.setOnClickListener(this);
        img_main_map_gps_satellite.setOnClickListener(this);
        tv_main_map_gps_satellite_count.setOnClickListener(this);
        tv_main_map_gps_accuracy.setOnClickListener(this);
        tv_main_map_gps_remind_message.setOnClickListener(this);

        fl_img_main_gps_question.setOnClickListener(this);
        img_main_gps_question.setOnClickListener(this);

        View ll_tongzhigonggao = findViewById(R.id.ll_tongzhigonggao);
        View ll_peixunzhishi = findViewById(R.id.ll_peixunzhishi);
        View ll_guanhuqu = findViewById(R.id.ll_guanhuqu);

        ll_tongzhigonggao.setOnClickListener(this);
        ll_peixunzhishi.setOnClickListener(this);
        ll_guanhuqu.setOnClickListener(this);
        findViewById(R.id.ll_xunhurenwu).setOnClickListener(this);


        if (address_wenhao != null)
            address_wenhao.setOnClickListener(this);


        map_team_info_ll = ((Activity) context).findViewById(R.id.map_team_info_ll);
        tv_guan_hu_qu_error_msg = ((Activity) context).findViewById(R.id.tv_guan_hu_qu_error_msg);

        rl_top_area_main_content = (RelativeLayout) findViewById(R.id.rl_top_area_main_content);

        kuaijietuceng = findViewById(R.id.kuaijietuceng);
        View fuzzySearchView = findViewById(R.id.fuzzy_search_bt);

        //初始化中心视图
        activity_main_layout_center_content = (FrameLayout) findViewById(R.id.activity_main_layout_center_content);
        fl_map_scale_layout_main_activity = (FrameLayout) findViewById(R.id.fl_map_scale_layout_main_activity);
        btn_i_select_detail_main_activity = findViewById(R.id.btn_i_select_detail_main_activity);
        // Turns identify mode on in the shared config each time the screen is built.
        MapzoneConfig.getInstance().putBoolean("identify_is_open", true);

        btnZoomIn = findViewById(R.id.zoom_in_main_activity);
        btnZoomOut = findViewById(R.id.zoom_out_main_activity);
        btnZoomIn.setOnClickListener(this);
        btnZoomOut.setOnClickListener(this);

        //图形编辑
        findViewById(R.id.btn_delete_main_activity).setOnClickListener(this);
        // 事件编辑--start
        xh_main_map_event_edit_ll = (LinearLayout) findViewById(R.id.xh_main_map_event_edit_ll);
        xh_main_map_event_edit_clear_img = (ImageView) findViewById(R.id.xh_main_map_event_edit_clear_img);
        xh_main_map_event_edit_center_point_img = (ImageView) findViewById(R.id.xh_main_map_event_edit_center_point_img);
        xh_main_map_event_edit_finish_img = (ImageView) findViewById(R.id.xh_main_map_event_edit_finish_img);

        xh_main_map_event_edit_clear_img.setOnClickListener(this);
        xh_main_map_event_edit_center_point_img.setOnClickListener(this);
        xh_main_map_event_edit_finish_img.setOnClickListener(this);

        xh_main_map_event_edit_point_input_area_layout = (RelativeLayout) findViewById(R.id.xh_main_map_event_edit_point_input_area_layout);
        event_edit_point_area_input_et = (EditText) findViewById(R.id.event_edit_point_area_input_et);
        // 事件编辑--end

        mTabHost = (FragmentTabHost) findViewById(R.id.xh_main_tab_host);
        mTabHost.setVisibility(View.VISIBLE);
        // setup must come before any addTab; tab content goes into R.id.realtabcontent.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);
        layoutInflater = LayoutInflater.from(this);
        coordinateTopView.setVisibility(View.INVISIBLE);
        fuzzySearchView.setOnClickListener(this);
        xh_action_bar_back_img.setOnClickListener(this);
        main_page_sos_btn.setOnClickListener(this);
        map_start_track_img.setOnClickListener(this);
        main_map_stop_track_btn_rl.setOnClickListener(this);
        xh_map_stop_track_small_ll.setOnClickListener(this);
        xh_map_stop_track_small_img.setOnClickListener(this);
        kuaijietuceng.setOnClickListener(this);
        btn_i_select_detail_main_activity.setOnClickListener(this);

        showMainMapLayout();
        initTabHost();
        xh_address = (ImageView) findViewById(R.id.xh_address);
        xh_address.setOnClickListener(this);

        query_state = (TextView) findViewById(R.id.query_state);
        electric_quantity = (TextView) findViewById(R.id.electric_quantity);
        get_all_location = (TextView) findViewById(R.id.get_all_location);
        set_location_frequency = (TextView) findViewById(R.id.set_location_frequency);
        patrol_cards_info = (TextView) findViewById(R.id.patrol_cards_info);
        showji_info = (TextView) findViewById(R.id.shouji_info);
        deleteAllLocation = (TextView) findViewById(R.id.delete_all_location);
        getLocationFrequency = (TextView) findViewById(R.id.get_location_frequency);
        getResidualSpace = (TextView) findViewById(R.id.get_residual_space);
        bt_blueth_connect = (TextView) findViewById(R.id.bt_blueth_connect);
        iv_bluetooth_state = (Button) findViewById(R.id.iv_bluetooth_connect_state);
        linear_bluetooth_info = (LinearLayout) findViewById(R.id.ll_bluetooth_info);
        tv_patrol_state = (TextView) findViewById(R.id.tv_patrol_card_state);
        tv_data_memory = (TextView) findViewById(R.id.tv_card_memory);

        /**
         * 蓝牙连接状态按钮
         * */
        iv_bluetooth_state.setEnabled(true);
        /**
         * 巡护卡数据同步进度条
         * */
        processLayout = (LinearLayout) findViewById(R.id.process_layout);
        processHint = (TextView) findViewById(R.id.process_hint);
        processBar = (ProgressBar) findViewById(R.id.process_bar);

        whiteListSettingHint = (LinearLayout) findViewById(R.id.white_list_setting_hint);
        query_state.setOnClickListener(this);
        electric_quantity.setOnClickListener(this);
        get_all_location.setOnClickListener(this);
        set_location_frequency.setOnClickListener(this);
        deleteAllLocation.setOnClickListener(this);
        getLocationFrequency.setOnClickListener(this);
        getResidualSpace.setOnClickListener(this);
        iv_bluetooth_state.setOnClickListener(this);
        bt_blueth_connect.setOnClickListener(this);
        whiteListSettingHint.setOnClickListener(this);


        // The scale text forwards taps to the scale view's own click listener.
        ScaleView scale = (ScaleView) findViewById(cn.dradavo.mapzone.R.id.main_scale);
        TextView scaleClick=(TextView) findViewById(cn.dradavo.mapzone.R.id.main_scale_click);
        scaleClick.setOnClickListener(scale.getOnClickListener());
    }

    /**
     * 初始化底部的tabhost区域
     */
    public void initTabHost() {
        // One tab per fragmentArray entry, each with a custom indicator from getTabItemView and
        // its label as the tag.
        for (int i = 0; i < fragmentArray.length; i++) {
            //使用自定义的tabOption layout
            View indicator = getTabItemView(i);
            final int tabIndex = i;
            indicator.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (tabIndex == 0) {
                        realTabContent.setVisibility(View.GONE);
                    } else {
                        realTabContent.setVisibility(View.VISIBLE);
                    }

                }
            });
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(indicator);
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
        }
        // The TabWidget replaces the indicators' listeners; the 地图 tab brings the map back even
        // when it is already the current tab (after 通讯录).
        mTabHost.getTabWidget().getChildTabViewAt(0).setOnClickListener(v -> checkMapFg());

        // 地图 restores the map and SOS button, shows the navigation pop-up when navigation is on
        // and refreshes the pattern bars. 事件上报 opens a new XhCollectPopupWindow, and 考勤 opens
        // KaoQinUtils' form. Any other tab hides the map area, the SOS button and the address
        // button and shows tab content. The title follows the tab except for 事件上报 and 考勤, which
        // keep the previous title.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {

                if (tabId.equals("地图")) {//地图
                    currentTab = "地图";

                    activity_main_layout_center_content.setVisibility(View.VISIBLE);
                    main_page_sos_btn.setVisibility(View.VISIBLE);
                    realTabContent.setVisibility(View.GONE);
                    if (MapzoneConfig.getInstance().getBoolean("ISOPENNAVIGATION", false)) {
                        if (NavigationPopupWindow.getInstance() != null)
                            NavigationPopupWindow.getInstance().showNavigationInfoPop();

                    }
                    refreshPatrolPattern();
                } else if (tabId.equals("事件上报")) {//事件上报
                    currentTab = "事件上报";
                    activity_main_layout_center_content.setVisibility(View.VISIBLE);
                    XhCollectPopupWindow collectPopupWindow = new XhCollectPopupWindow(XHMainActivity.this, mTabHost.getCurrentTabView().getRootView());
                    collectPopupWindow.show();
                } else if (tabId.equals("考勤")) {

                    currentTab = "考勤";
                    KaoQinUtils.getInstance().showKaoQinForm();

                } else {
                    activity_main_layout_center_content.setVisibility(View.GONE);
                    main_page_sos_btn.setVisibility(View.GONE);
                    realTabContent.setVisibility(View.VISIBLE);
                    xh_address.setVisibility(View.INVISIBLE);
                    NavigationAndTrackPopupWindow.getInstance().dismiss();
                }

                if (!currentTab.equals("考勤") && !currentTab.equals("事件上报")) {
                    xh_main_title_text.setText(tabId);
                }

            }
        });
    }


    /**
     * Shows the contact list in place of the map without changing the selected tab.
     */
    public void checkAdressFg() {
        showInPlaceOfMap("通讯录", AddressListFragment.newInstance());
    }

    /** The user's patrol tasks from the server, in place of the map as the contacts are. */
    public void checkTaskFg() {
        showInPlaceOfMap("任务", TaskListFragment.newInstance());
    }

    /**
     * Hides the map area and the SOS button and swaps realTabContent's fragment directly, outside
     * the tab host, so the current tab stays the same. commitAllowingStateLoss lets this run even
     * after the state has been saved.
     */
    private void showInPlaceOfMap(String title, Fragment fragment) {
        activity_main_layout_center_content.setVisibility(View.GONE);
        main_page_sos_btn.setVisibility(View.GONE);
        realTabContent.setVisibility(View.VISIBLE);
        xh_main_title_text.setText(title);
        getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, fragment).commitAllowingStateLoss();
    }

    /**
     * setCurrentTab(0) does nothing when the map tab is already current, for example after the
     * contact list was shown, so the visibility and title resets are repeated here.
     */
    public void checkMapFg() {
        mTabHost.setCurrentTab(0);
        activity_main_layout_center_content.setVisibility(View.VISIBLE);
        main_page_sos_btn.setVisibility(View.VISIBLE);
        realTabContent.setVisibility(View.GONE);
        xh_address.setVisibility(View.VISIBLE);
        xh_main_title_text.setText("地图");
    }


    /**
     * Inflated without a parent, so the item's root layout params are not applied until the tab
     * widget adds it. Index 2 gets an icon fixed at x36 by x36.
     */
    public View getTabItemView(int index) {
        View view = layoutInflater.inflate(R.layout.xh_activit_main_tab_item_view, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageResource(mImageViewArray[index]);
        if (index == 2) {//考勤图标 稍大一点
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.x36), (int) getResources().getDimension(R.dimen.x36));

            imageView.setLayoutParams(layoutparams);
        }
        TextView textView = (TextView) view.findViewById(R.id.textview);

        textView.setText(mTextviewArray[index]);

        return view;

    }


    /**
     * Restores the plain map page: event toolbars, the right toolbar and the delete button hidden,
     * zoom and scale shown. The SOS button follows the current tab, and then the track panel and
     * the pattern bars are refreshed.
     */
    public void showMainMapLayout() {

        this.title_for_function.setVisibility(View.GONE);
        rl_top_area_main_content.setVisibility(View.VISIBLE);
        btnEditLayer.setVisibility(View.GONE);
        xh_map_start_track_rl.setVisibility(View.VISIBLE);
        activity_main_layout_center_content.setVisibility(View.VISIBLE);
        fl_map_scale_layout_main_activity.setVisibility(View.VISIBLE);
        btnZoomIn.setVisibility(View.VISIBLE);
        btnZoomOut.setVisibility(View.VISIBLE);
        btnDelete.setVisibility(View.GONE);
        xh_map_location_items_ll.setVisibility(View.GONE);

        this.findViewById(cn.dradavo.mapzone.R.id.right_tool_bar_main_activity).setVisibility(View.GONE);
        xh_main_map_event_edit_ll.setVisibility(View.GONE);
        xh_main_map_event_edit_point_input_area_layout.setVisibility(View.GONE);

        if (mTabHost != null) {
            // The SOS button is shown only when the current tab index is 0 (the map), or -1 when no
            // tab has been added yet.
            if (mTabHost.getCurrentTab() == 0 || mTabHost.getCurrentTab() == -1) {
                main_page_sos_btn.setVisibility(View.VISIBLE);
            } else {
                main_page_sos_btn.setVisibility(View.GONE);
            }
        }

        showTrackStatusLayout();
        refreshPatrolPattern();

    }

    /**
     * Status 1 shows the running-track panel and hides the start button; any other status shows
     * the start button and hides the panel.
     */
    public void showTrackStatusLayout() {

        Log.d(StringUtils.TAG, "track_status: " + TrackStatusManager.getInstance().getCurrent_track_status());
        if (TrackStatusManager.getInstance().getCurrent_track_status() == 1) {
            main_map_stop_track_status_child_ll.setVisibility(View.VISIBLE);
            main_stop_track_status_view_line1.setVisibility(View.VISIBLE);
            map_start_track_img.setVisibility(View.GONE);
        } else {
            main_map_stop_track_status_child_ll.setVisibility(View.GONE);
            main_stop_track_status_view_line1.setVisibility(View.GONE);
            map_start_track_img.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Replaces the panel's content with v and hides the tab bar. closeTeamInfoLayout brings the
     * bar back unless the event editor is active.
     */
    public void openTeamInfoLayout(View v) {
        mTabHost.setVisibility(View.GONE);
        map_team_info_ll.setVisibility(View.VISIBLE);
        map_team_info_ll.removeAllViews();
        map_team_info_ll.addView(v);
    }

    public void closeTeamInfoLayout() {
        map_team_info_ll.setVisibility(View.GONE);
        if (!mainFunctionHelper.isUseEventMapPage()) {
            mTabHost.setVisibility(View.VISIBLE);
        }
    }

    /*
     * 事件工具--显示事件编辑轨迹助手的布局
     * */
    private void showEventMapLayout() {

        // Hides what belongs to the main map while editing: SOS, the track panel and start button,
        // the GPS and Bluetooth rows, and tv_guan_hu_qu_error_msg.
        title_for_function.setVisibility(View.VISIBLE);

        main_page_sos_btn.setVisibility(View.GONE);

        main_map_stop_track_status_child_ll.setVisibility(View.GONE);
        main_stop_track_status_view_line1.setVisibility(View.GONE);
        map_start_track_img.setVisibility(View.GONE);

        ll_main_map_bluetooth.setVisibility(View.GONE);
        rl_main_map_gps_layout.setVisibility(View.GONE);

        tv_guan_hu_qu_error_msg.setVisibility(View.GONE);

    }


    @Override
    public void onLocationChangedListener(Location location) {

        updateMapLocationInfo(location);
    }


    /**
     * Stores the fix, as formatted by DecimalFormatSix, in MapStatusManager, where initMapLocation
     * and startTrackService read it to center the map.
     */
    public void updateMapLocationInfo(Location location) {
        MapStatusManager.getInstance().setGpsx(DataUtils.DecimalFormatSix(location.getLongitude()));
        MapStatusManager.getInstance().setGpsy(DataUtils.DecimalFormatSix(location.getLatitude()));
    }

    /**
     * Runs the inherited teardown, then resetResouce, then ends the process with System.exit(0).
     * exitLogin also calls it directly. Exceptions are printed and swallowed.
     */
    @Override
    public void onDestroy_try() {
        try {
            Log.e("onDestroy_try", "onDestroy_try:XHmainactivity ");
            super.onDestroy_try();

            resetResouce();
            System.exit(0);
            MapzoneApplication.getInstance().closeApp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order: close track data, unbind, release and null the function and track helpers, clear the
     * shared bottom-menu list, drop the data listener and the aggregation tool, stop uploads and
     * EventBus delivery to the GPS helper, stop MyJobService, and close DataManager.
     */
    public void resetResouce() {
        TrackStatusManager.getInstance().closeTrackData();
        if (mConnection != null)
            unbindService(mConnection);

        if (mainFunctionHelper != null) {
            mainFunctionHelper.releaseResource();
            mainFunctionHelper = null;
        }
        if (mainTrackHelper != null) {
            mainTrackHelper.releaseResource();
            mainTrackHelper = null;
        }

        APPConfiguration.ShortCutLayer.bottomMenus.clear();
        if (shortcutLayerManagerPopupWindow != null) {
            shortcutLayerManagerPopupWindow = null;
        }

        homeScreenHelper.removeDataOpenListener(dataOpenListener);
        isOpenHistoryProject = false;

        stopPersonPositionAggregationTool();

        MyLocationUploadTask.getInstance().unregisterTrackListener();
        if (mainGpsStatusHelper != null) {
            EventBus.getDefault().unregister(mainGpsStatusHelper);
        }
        stopService(new Intent(this, MyJobService.class));

        DataManager.getInstance().close();
    }


    /**
     * For each fix: stores it in AppConstant.mLocation and MapStatusManager, updates the accuracy
     * and shows the coordinates on the UI thread. Without a running track it posts message code 23
     * for network fixes and 22 for any other provider. With a running track it closes the track
     * once the fix falls on a different day from the track's creation.
     */
    @Override
    public void locationChanged(final Location location) {
        super.locationChanged(location);

        AppConstant.mLocation = location;
        updateMapLocationInfo(location);
        mainGpsStatusHelper.updateGpsAccuracy((int) location.getAccuracy());

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                tv_location_lonlat.setText(LocationUtil.changeTo(DataUtils.DecimalFormatSix(location.getLongitude()), StringConstant.locationShowType)
                        + "," + LocationUtil.changeTo(DataUtils.DecimalFormatSix(location.getLatitude()), StringConstant.locationShowType));

            }
        });

        Log.e("GPS状态", location.getProvider() + "   location位置 x:" + location.getLongitude() + " y:" + (location.getLatitude()) + " 精度：" + location.getAccuracy());

        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "GPS状态, " + location.getProvider() + "   location位置 x:" + location.getLongitude() + " y:" + (location.getLatitude()) + " 精度：" + location.getAccuracy());


        // 未开始轨迹时更新定位信息提示
        if (TrackStatusManager.getInstance().getCurrent_track_status() != 1) {

            if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                mainGpsStatusHelper.updateGpsMessage(new GpsMessageEvent(23));
            } else {
                mainGpsStatusHelper.updateGpsMessage(new GpsMessageEvent(22));
            }
        }

        /**
         * 检查跨天情况
         * */
        if (TrackStatusManager.getInstance().getCurrent_track_status() == 1) {

            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                String trackDay, gpsDay, trackCreateTime;
                trackCreateTime = TrackManager.getInstance().trackDataBase.getTrackCreateTime();

                if (trackCreateTime == null
                        || TextUtils.isEmpty(trackCreateTime) ||
                        (location == null)
                ) {
                    return;
                }
                // The first eight characters of the yyyyMMddHHmmss create time are the track's
                // yyyyMMdd day. A fix one minute after midnight following that day formats to a
                // different string, so closeTrackService runs.
                trackDay = trackCreateTime.substring(0, 8);
                gpsDay = dateFormat.format(location.getTime());
                MZLog.MZStabilityLog("gpsTime->" + gpsDay + "    trackCreateTime->" + trackDay);

                if (!TextUtils.isEmpty(gpsDay) && !trackDay.equals(gpsDay)) {
                    closeTrackService();

                }
            } catch (Exception e) {
                e.printStackTrace();
                MZLog.MZStabilityLog("跨天检测：" + e.getMessage());
            }
        }
    }

    //闭环里的开始管护
    public void startTrack() {
        // Status is set to 1 before the card answers. Return 1 asks the card for its location
        // state, -2 and -3 each show a dialog and leave the status at 1, and any other code waits
        // for auto-connection in awaitBlueTooth.
        int ret = BlueToothManage.getInstance().connectionBlueTooth(XHMainActivity.this);
        TrackStatusManager.getInstance().setCurrent_track_status(1);
        if (ret == 1) {
            PatrolCardsModel.getInstance().getCurrentLocationState();
        } else {

            // Only -2 and -3 get these two dialogs, with different texts.
            if (ret == -2 || ret == -3) {
                if (ret == -2) {
                    AlertDialogs.showAlertDialog(context, "提示", "未连接巡护卡", new AlertDialogs.DialogOnClickListener() {
                        @Override
                        public void onClickListener_try(View view, Dialog dialog) throws Exception {
                            dialog.dismiss();
                        }
                    });
                } else {

                    AlertDialogs.showAlertDialog(context, "提示", "需要手动开启蓝牙并扫码连接", new AlertDialogs.DialogOnClickListener() {
                        @Override
                        public void onClickListener_try(View view, Dialog dialog) throws Exception {
                            dialog.dismiss();
                        }
                    });
                }

            } else {
                awaitBlueTooth();
            }
        }
    }

    /**
     * Shows the loading dialog, starts auto-connection when it is not running and checks again
     * after 2 seconds. If connected, it asks the card for its location state; otherwise a 重试/取消
     * list appears, and 重试 calls this method again with no retry limit.
     */
    private void awaitBlueTooth() {
        showLoadingDialog();
        if (!BlueToothStateManage.getInstance().isAutoConnection())
            BlueToothManage.getInstance().autoConnectionBlueTooth(XHMainActivity.this);
        /**
         * 等待2s
         * */
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            dismissLoadingDialog();
            int q_ret = BlueToothManage.getInstance().connectionBlueTooth(XHMainActivity.this);
            runOnUiThread(() -> {
                if (q_ret == 1) {
                    PatrolCardsModel.getInstance().getCurrentLocationState();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("连接巡护卡失败，您可以");
                    builder.setItems(new CharSequence[]{
                            "重试",
                            "取消"
                    }, (dialog, which) -> {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                awaitBlueTooth();
                                break;
                            default:
                                break;
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    Window window = alertDialog.getWindow();
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.width = getScreenWidth(context) * 9 / 10;
                    layoutParams.gravity = Gravity.CENTER;
                    window.setAttributes(layoutParams);
                }
            });
        }, 2000);
    }

    /**
     * Called from QueryStateDialogListener. A false query state offers a retry through
     * awaitBlueTooth.
     */
    final void getQueryState() {
        boolean queryState = PatrolCardsModel.getInstance().getQueryState(false);
        if (!queryState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("开启巡护卡记录轨迹失败，您可以");
            builder.setItems(new CharSequence[]{
                    "重试",
                    "取消"
            }, (dialog, which) -> {
                dialog.dismiss();
                switch (which) {
                    case 0:
                        awaitBlueTooth();
                        break;
                    default:
                        break;
                }
            });
            builder.create().show();
        }
    }

    /**
     * Starts the inherited card service and the patrol state like startTrackCardsService, but
     * without the map, track-record and upload setup, and clears isContinue. The five-minute
     * prompt is scheduled the same way.
     */
    public void startTrackCardsService2() {//     伪开启巡护   **
        super.startTrackCardsService();
        isContinue = false;
        mainBluetoothStatusHelper.updatePatrolState(true);
        TrackStatusManager.getInstance().setCardsPatroling(true, homeFragment);

        overtimeHandler.postDelayed(runnable = () -> {
            locationPrompt();
        }, 5 * 60 * 1000);

    }

    /**
     * Runs five minutes after a card track starts. When the Bluetooth helper reports no location,
     * it vibrates for one second and shows a dialog that closes itself after 30 seconds if still
     * open. Only dialog_sure acts, opening CardExplainActivity with type location_notice.
     */
    private void locationPrompt() {
        if (!mainBluetoothStatusHelper.getLocation()) {
            Vibrator mGoogleNowVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            mGoogleNowVibrator.vibrate(1000);
            locationHintDialog = AlertDialogs.showDialog(context, "提示", "长时间未能搜索到卫星信号,请查看帮助!", "继续等待", "查看帮助", new AlertDialogs.DialogOnClickListener() {
                @Override
                public void onClickListener_try(View view, Dialog dialog) throws Exception {
                    if (view.getId() == R.id.dialog_sure) {
                        dialog.dismiss();
                        Intent intent = new Intent(XHMainActivity.this, CardExplainActivity.class);
                        intent.putExtra("type", "location_notice");
                        startActivity(intent);
                    }
                }
            });

            Handler handler1 = new Handler();
            handler1.postDelayed(runnable = () -> {
                if (locationHintDialog != null && locationHintDialog.isShowing()) {
                    locationHintDialog.dismiss();
                }
            }, 30000);
        }
    }

    //开启巡护(闭环)
    @Override
    public void startTrackCardsService() {//     伪开启巡护   **

        // Starts a card track: inherited location service, pattern 1, the map view's location
        // callback unregistered and the track line shown. Recording then starts with an empty
        // create time, uploads are registered and the five-minute prompt is scheduled.
        super.startTrackCardsService();//   启动位置更新监听
        TrackStatusManager.getInstance().setTrackPattern(1, homeFragment);

        //停用地图定位图标   隐藏系统提供定位图标
        gpsLocation.unRegisterCallBackLocation();

        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.app_name))
                .append(";  巡护版本").append(getString(R.string.app_version))
                .append(";   系统版本号").append(android.os.Build.VERSION.RELEASE)
                .append(";   手机型号").append(android.os.Build.MODEL).append("';  手机设备名")
                .append(android.os.Build.DEVICE);

        MZLog.MZStabilityLog("轨迹：" + sb.toString());


        showTrackStatusLayout();

        // 添加轨迹的绘制图层
        setShowGPSTrackingLine();

        // The GPS track overlay stops receiving the map's location updates during a card track.
        mapControl.getGeoMap().getGpsLocationProvider().unRegisterCallBack(getMapControl().getGeoMap().getGpsTrackOverlayLayer());

        // Cleared before recording starts, so until the delayed task below runs,
        // TrackStatusManager holds no create time.
        TrackStatusManager.getInstance().setTrackCreateTime("");
        mainTrackHelper.startGpsRecord();
        // One second later the create time that the track database now holds is copied into
        // TrackStatusManager.
        coordinateTopView.postDelayed(new Runnable() {

            @Override
            public void run() {
                String trackCreateTime = TrackManager.getInstance().trackDataBase.getTrackCreateTime();
                Log.i("time......", "run: " + trackCreateTime);
                TrackStatusManager.getInstance().setTrackCreateTime(trackCreateTime);
                MZLog.MZStabilityLog("startTrackService postDelayed：" + System.currentTimeMillis());
            }
        }, 1000);
/**
 * 记录轨迹
 * */
        MyLocationUploadTask.getInstance().registerTrackListener();
        mainBluetoothStatusHelper.updatePatrolState(true);
        TrackStatusManager.getInstance().setCardsPatroling(true, homeFragment);
        overtimeHandler.postDelayed(runnable = () -> {
            locationPrompt();
        }, 5 * 60 * 1000);
    }


    //开启巡护(伪闭环)
    @Override
    public void startTrackService() {
        // Refuses to start without GNSS enabled. Otherwise it sets pattern 2 and status 1, starts
        // recording and shows the track line; 1.5 seconds later it copies the create time into
        // TrackStatusManager and saves it, together with TRACKISOPEN, in MapzoneConfig.
        if (!gpsIsOpen(context)) {
            AlertDialogs.showCustomViewDialog(context, "需要打开GNSS定位");
            return;
        }
        super.startTrackService(); // 启动位置更新监听

        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.app_name))
                .append(";  巡护版本").append(getString(R.string.app_version))
                .append(";   系统版本号").append(Build.VERSION.RELEASE)
                .append(";   手机型号").append(Build.MODEL).append("';  手机设备名")
                .append(Build.DEVICE);
        MZLog.MZStabilityLog("轨迹：" + sb.toString());

        TrackStatusManager.getInstance().setTrackPattern(2, homeFragment);
        TrackStatusManager.getInstance().setCurrent_track_status(1);
        showTrackStatusLayout();
        mainTrackHelper.startGpsRecord();
        //图形绘制
        setShowGPSTrackingLine();
        // 重新设置地图中心
        double gpsx, gpsy;
        gpsx = MapStatusManager.getInstance().getGpsx();
        gpsy = MapStatusManager.getInstance().getGpsy();
        // Recenters at the helper's scale level only when both stored coordinates are positive;
        // otherwise the map keeps its view.
        if (gpsx > 0 && gpsy > 0) {
            getMapControl().setMapCenter(gpsx, gpsy);
            getMapControl().setMapScale(mainFunctionHelper.getScaleLevel());
            getMapControl().refreshByCache();
        }

        coordinateTopView.postDelayed(new Runnable() {
            @Override
            public void run() {
                String trackCreateTime = TrackManager.getInstance().trackDataBase.getTrackCreateTime();
                TrackStatusManager.getInstance().setTrackCreateTime(trackCreateTime);
                MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", true);
                MapzoneConfig.getInstance().putString("TRACKCREATETIME", trackCreateTime);
                MZLog.MZStabilityLog("TrackStartAndEnd" + trackCreateTime);
            }
        }, 1500);
        MyLocationUploadTask.getInstance().registerTrackListener();
    }


    /**
     * Line visibility follows IS_VISIBLE_GPS_TRACKING_LINE, which defaults to true. The current
     * line is drawn yellow and the fill uses tracking_line_color, set only when the geo map
     * exists.
     */
    public void setShowGPSTrackingLine() {
        boolean istrackvisible = MapzoneConfig.getInstance().getBoolean("IS_VISIBLE_GPS_TRACKING_LINE", true);

        getMapControl().setTrackStatus(istrackvisible);
        //轨迹线图样式
        if (getMapControl() != null && getMapControl().getGeoMap() != null) {
            getMapControl().getGeoMap().setTrackCurrentLineColor(Color.YELLOW);//轨迹线颜色
            getMapControl().getGeoMap().setTrackLineFillColor(getResources().getColor(R.color.tracking_line_color));//轨迹线颜色
        }
        getMapControl().refreshByCache();
    }

    /**
     * Ends the UI side of a recording: hint hidden, inherited service closed, signal reset to
     * zero, the GPS message restored from the last code, the track panel closed, uploads stopped
     * and the stored runnable removed. Each helper is null-checked, so a missing helper is
     * skipped.
     */
    @Override// 停用定位  用系统定位
    public void closeTrackService() {
        if (whiteListSettingHint != null) {
            whiteListSettingHint.setVisibility(View.GONE);
        }

        Log.e("closeTrackService", "closeTrackService1");
        super.closeTrackService();

        if (mainBluetoothStatusHelper != null) {
            // 信号回复
            mainBluetoothStatusHelper.updateSignalState(0, 0, false);
        }
        if (mainGpsStatusHelper != null) {
            // UI更新卫星信息
            mainGpsStatusHelper.updateGpsMessage(new GpsMessageEvent(getGpsMessageEventByGPSStatus()));
        }

        Log.e("closeTrackService", "closeTrackService2");
        if (mainTrackHelper != null) {
            mainTrackHelper.closeTrack(); // 关闭底部状态栏信息ui显示
        }

        Log.e("closeTrackService", "closeTrackService3");
        MyLocationUploadTask.getInstance().unregisterTrackListener();
        Log.e("closeTrackService", "closeTrackService \u7d50\u675f");
        if (runnable != null) {
            overtimeHandler.removeCallbacks(runnable);
        }
    }

    /**
     * Writes endTime for the create time held by TrackStatusManager, closes the inherited service,
     * hides the track on the map and refreshes the main map, then clears TRACKISOPEN and the
     * create time.
     */
    public void closeTrackService2() {

        String trackTime = TrackStatusManager.getInstance().getTrackCreateTime();
        TrackDataBase _db = TrackStatusManager.getInstance().getTrackDataBaseMain();
        if (_db != null) {
            ContentValues trackValues = new ContentValues();
            trackValues.put("endTime", com.zallabex.zmnmodule.utils.more.DateUtils.longTimeFormatString(System.currentTimeMillis(), "yyyyMMddHHmmss"));
            _db.update("track", trackValues, " track_create_time = ?", new String[]{trackTime});
        }

        Log.e("closeTrackService", "closeTrackService1");
        super.closeTrackService();

        //更新页面
        getMapControl().setTrackStatus(false);
        MapzoneApplication.getInstance().getMainMapControl().refreshAll();

        MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", false);
        TrackStatusManager.getInstance().setTrackCreateTime("");
    }

    /**
     * Resumes after the inherited reopen. With a last track, its create time becomes current, with
     * pattern 2 and TRACKISOPEN true. Status 1, recording and the track line are restarted even
     * when there is no last track.
     */
    @Override        //重启轨迹
    public void reopenLastTrackRecord() {
        super.reopenLastTrackRecord();
        TrackBean lastTrackBean = TrackStatusManager.getInstance().getLastTrackBean();
        if (lastTrackBean != null) {
            TrackStatusManager.getInstance().setTrackPattern(2, homeFragment);
            MZLog.MZStabilityLog("手机继续巡护初始化轨迹值为最后一条轨迹的" + lastTrackBean.getTrackCreateTime());

        }
        if (lastTrackBean != null) {

            String trackCreateTime = lastTrackBean.getTrackCreateTime();
            MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", true);
            MapzoneConfig.getInstance().putString("TRACKCREATETIME", trackCreateTime);
            TrackStatusManager.getInstance().setTrackCreateTime(trackCreateTime);
        }

        TrackStatusManager.getInstance().setCurrent_track_status(1);
        mainTrackHelper.startGpsRecord();

        setShowGPSTrackingLine();
    }


    /**
     * Closes a track left open. Unless TRACK_IS_NORMAL_EXIT is set, the last track's create time
     * is restored first. An empty create time falls back to the start time, then to the track
     * name. A card track (pattern 1) ended by the overdue path is closed at 235959 of its create
     * day; otherwise, when the track has no end time or the setting pattern is 1, the current time
     * becomes the end.
     */
    @Override
    public void afterTrackClose() {
        super.afterTrackClose();
        if (!MapzoneConfig.getInstance().getBoolean("TRACK_IS_NORMAL_EXIT", false)) {
            TrackBean lastTrackBean = TrackStatusManager.getInstance().getLastTrackBean();
            if (lastTrackBean != null) {

                String trackCreateTime = lastTrackBean.getTrackCreateTime();
                MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", false);
                MapzoneConfig.getInstance().putString("TRACKCREATETIME", trackCreateTime);
                TrackStatusManager.getInstance().setTrackCreateTime(trackCreateTime);
            }
        }

        super.closeTrackService();

        MyLocationUploadTask.getInstance().unregisterTrackListener();

        MZLog.MZStabilityLog("关闭上次异常结束的轨迹");
        TrackBean trackBean = TrackStatusManager.getInstance().getLastTrackBean();
        if (trackBean != null) {
            MZLog.MZStabilityLog("关闭上次异常结束的轨迹->：" + trackBean.getTrackCreateTime());
            String _trackCreateTime = trackBean.getTrackCreateTime();
            if (_trackCreateTime == null || TextUtils.isEmpty(_trackCreateTime)) {
                _trackCreateTime = trackBean.getStartTime();
                if (_trackCreateTime == null || TextUtils.isEmpty(_trackCreateTime)) {
                    _trackCreateTime = trackBean.getTrackName();
                }
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            if (TrackManager.getInstance().isOverdueEndIng && TrackStatusManager.getInstance().getTrackPattern() == 1) {//巡护卡自动关闭
                TrackDataBase _db = TrackManager.getInstance().trackDataBase;
                if (_db != null) {
                    ContentValues trackValues = new ContentValues();
                    Date endDate = null;
                    Date startDate = null;
                    try {
                        // substring(0, 8) keeps the yyyyMMdd day, and appending 235959 gives that
                        // day's last second. A track created at 22:00:00 therefore gets
                        // xh_time_sum 7199 seconds.
                        String endTime = _trackCreateTime.substring(0, 8) + "235959";
                        endDate = dateFormat.parse(endTime);
                        startDate = dateFormat.parse(_trackCreateTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (endDate != null && startDate != null) {
                        long timeLong = endDate.getTime() - startDate.getTime();
                        trackValues.put("xh_time_sum", timeLong/1000);//以秒存储
                    }
                    trackValues.put("endTime", _trackCreateTime.substring(0, 8) + "235959");
                    _db.update("track", trackValues, " track_create_time = ?", new String[]{_trackCreateTime});
                }
            } else {
                if (TextUtils.isEmpty(trackBean.getEndTime()) || TrackStatusManager.getInstance().getTrackSettingPattern() == 1) {

                    String endTime = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());
                    trackBean.setEndTime(endTime);

                    TrackDataBase _db = TrackManager.getInstance().trackDataBase;
                    if (_db != null) {
                        Long startTimeLong = null;
                        Long endTimeLong = null;
                        try {
                            startTimeLong = dateFormat.parse(_trackCreateTime).getTime();
                            endTimeLong = dateFormat.parse(endTime).getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Both values come from yyyyMMddHHmmss parses, so their difference is in
                        // milliseconds before the division; a track created at 08:00:00 and closed
                        // at 09:30:00 stores 5400.
                        long timeLong = (endTimeLong - startTimeLong) / 1000;

                        ContentValues trackValues = new ContentValues();
                        trackValues.put("xh_time_sum", timeLong);// 以秒存储
                        trackValues.put("endtime", endTime);
                        _db.update("track", trackValues, " track_create_time = ?", new String[]{_trackCreateTime});
                        MZLog.MZStabilityLog("关闭上次异常结束的轨迹->endTime：" + endTime);
                    }
                }

            }
            MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", false);
            MapzoneConfig.getInstance().putString("TRACKCREATETIME", "");
            // Phone tracks (setting pattern 0) with a known create time are finished by the track
            // helper; other patterns skip it. The failure is logged only when the helper or the
            // create time is missing.
            if (mainTrackHelper != null && !TextUtils.isEmpty(_trackCreateTime)) {
                if (TrackStatusManager.getInstance().getTrackSettingPattern() == 0) {

                    mainTrackHelper.closeTrackWhenSelectClose(_trackCreateTime);
                }
            } else {
                MZLog.MZStabilityLog("关闭上次异常结束的轨迹失败，原因：获取轨迹创建时间失败！");
            }

        }
        // TrackManager is torn down and uploads stopped whether or not a last track existed.
        TrackManager.getInstance().onDestroy();
        MyLocationUploadTask.getInstance().unregisterTrackListener();
    }

    //重启轨迹
    @Override
    public void reopenLastTrackRecordCard() {
        // Marks the card as not patrolling and the status as 1, then queries the card state when
        // connected; otherwise only a toast is shown.
        TrackStatusManager.getInstance().setCardsPatroling(false, homeFragment);
        int ret = BlueToothManage.getInstance().connectionBlueTooth(XHMainActivity.this);
        TrackStatusManager.getInstance().setCurrent_track_status(1);
        if (ret == 1) {
            PatrolCardsModel.getInstance().getQueryState(false);

        } else {
            ToastUtil.showToastTop(context, "正在连接巡护卡，请等待");
        }
    }

    //结束巡护卡(闭环)
    @Override
    public void afterTrackCloseCard() {//巡护卡结束巡护
        // Marks the card as not patrolling and the status as 2. Connected, it queries the card
        // state. Not connected, it offers a forced end (afterTrackClose, track cleared, pattern 3)
        // or a cancel that calls resetLastTimeCardTrack.
        TrackStatusManager.getInstance().setCardsPatroling(false, homeFragment);
        TrackStatusManager.getInstance().setCurrent_track_status(2);
        int ret = BlueToothManage.getInstance().connectionBlueTooth(XHMainActivity.this);
        if (ret == 1) {
            PatrolCardsModel.getInstance().getQueryState(false);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(XHMainActivity.this);
            builder.setTitle("提示!");
            builder.setMessage("未连接巡护卡，强制结束巡护会导致巡护数据不完整，后续可以在“信息”->“我的轨迹”中进行处理");
            builder.setPositiveButton("强制结束", (dialog, which) -> {
                isContinue = false;
                afterTrackClose();
                TrackManager.getInstance().track = null;
                TrackStatusManager.getInstance().setTrackPattern(3, homeFragment);

            });
            builder.setNegativeButton("取消", (dialog1, which) -> {
                resetLastTimeCardTrack();
                dialog1.dismiss();
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            Window window = alertDialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = getScreenWidth(context) * 9 / 10;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }
    }

    @Override//显示强制关闭弹窗
    public void showOverdueTrackCloseWindows(boolean isOpened) {
        super.showOverdueTrackCloseWindows(isOpened);
    }

    /**
     * isTransfinite true ends the card patrol like afterTrackCloseCard's connected path, with only
     * a toast when the card is not connected. false asks first: dialog_sure force-closes the
     * track, and any other button calls showOverdueTrackCloseWindows(true).
     */
    @Override//隔天自动关闭(隔天时强制关闭 或隔天 返回)
    public void overdueTrackClose(boolean isTransfinite) {
        if (isTransfinite) {
            TrackStatusManager.getInstance().setCardsPatroling(false, homeFragment);
            TrackStatusManager.getInstance().setCurrent_track_status(2);
            int llq_ret = BlueToothManage.getInstance().connectionBlueTooth(XHMainActivity.this);
            if (llq_ret == 1) {
                PatrolCardsModel.getInstance().getQueryState(false);
            } else {
                ToastUtil.showToastTop(context, "正在连接巡护卡，请等待");
            }
        } else {
            AlertDialogs.DialogOnClickListener onClickListener = new AlertDialogs.DialogOnClickListener() {
                @Override
                public void onClickListener_try(View view, Dialog dialog) throws Exception {
                    if (view.getId() == cn.dradavo.mapzone.R.id.dialog_sure) {
                        isContinue = false;
                        afterTrackClose();
                        TrackManager.getInstance().track = null;
                        TrackStatusManager.getInstance().setTrackPattern(3, homeFragment);
                        dialog.dismiss();
                    } else {
                        showOverdueTrackCloseWindows(true);
                    }
                }
            };
            AlertDialogs.getInstance().showDialog(context, getString(cn.dradavo.mapzone.R.string.app_name), "强制结束将会导致轨迹丢失", "返回", "确认结束", onClickListener);
        }
    }

    /**
     * Opens the user's project when a map file is found in the user's project folder; an empty
     * result leaves the project closed.
     */
    @Override
    public void initMessageDialog() {

        String projectPath = getOpenProjectFileDir();
        String OpenProjectFile = ProjectValidityCheck.getMzmapPathByProject(projectPath);
        if (!TextUtils.isEmpty(OpenProjectFile)) {
            OpenProjectHelper.openProject(context, OpenProjectFile);
        }
    }

    /**
     * Returns the first folder under the data path whose name contains the user's phone number, or
     * "" when there is no user, no phone, no folder or no match.
     */
    private String getOpenProjectFileDir() {
        XhUser user = UserManager.getInstance().getXhUser();
        if (user == null) {
            return "";
        }
        String phone = user.getUser_phone_num();
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        File dir = new File(MapzoneConfig.getInstance().getMZDataPath());
        File[] projectDirs = dir.listFiles();
        if (projectDirs == null || projectDirs.length == 0) {
            return "";
        }
        for (File projectDir : projectDirs) {
            // Matching is by substring, so phone 123 also matches a folder named abc1234.
            // listFiles gives no fixed order, so with several matches the chosen folder is not
            // fixed.
            if (projectDir == null || !projectDir.getName().contains(phone)) {
                continue;
            }
            return projectDir.getAbsolutePath();
        }
        return "";
    }


    /**
     * super runs first, so the inherited page state is applied before the tab bar is adjusted.
     */
    @Override
    public void onStateChange(int oldState, int newState) {
        Log.i("执行onStateChange", "状态oldStae：" + oldState + "   newState: " + newState);
        super.onStateChange(oldState, newState);

        // MAP_STATE_CREATE (the create bar), QUERY_LOCATION, DOWNLOAD_OFFLINE and CLEAR_OFFLINE_MAP
        // hide the tab bar. MAP_STATE_SELECT closes any bottom fragment and shows the tab bar
        // outside the event editor.
        switch (newState) {
            case MainPageStateBiz.MAP_STATE_CREATE:
            case MainPageStateBiz.MAP_STATE_QUERY_LOCATION:
            case MainPageStateBiz.MAP_STATE_DOWNLOAD_OFFLINE:
            case MainPageStateBiz.MAP_STATE_CLEAR_OFFLINE_MAP:
                mTabHost.setVisibility(View.GONE);
                break;
            case MainPageStateBiz.MAP_STATE_SELECT:

                if (uniBottomFragmentManager.getCurrentFragment() != null) {
                    uniBottomFragmentManager.closeBottomFragment(this);
                }
                if (!mainFunctionHelper.isUseEventMapPage()) {
                    mTabHost.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * 地图选择集变化事件
     */
    @Override
    public void onSelectionChanged() {
        // 识别结果返回
        ArrayList<MapSelectedObject> selectedObjects = (ArrayList<MapSelectedObject>) getMapControl().getGeoMap().getMapSelectedObjects();

        // An empty selection closes the identify fragment; otherwise the first selected object
        // gets the short info.
        if (selectedObjects.size() <= 0) {
            closeIdentifyFragment();
        } else {
            MapSelectedObject objectBase = selectedObjects.get(0);
            showShortInfo(objectBase);
        }

        // 事件编辑工具
        if (APPConfiguration.DetailSettings.isShowEventEditor && bchSketchHandler != null) {
            // Skipped until bchSketchHandler is set, which happens only when the event editor starts a sketch.
            execEventSelectTool();
        }
    }


    /**
     * Does nothing while a tool already exists, so repeated calls register one listener.
     */
    public void initPersonPositionAggregationTool() {
        if (aggregationTool == null) {
            aggregationTool = new PersonPositionAggregationTool(this);
            getMapControl().addMapEventListener(aggregationTool);
        }
    }


    public void stopPersonPositionAggregationTool() {
        if (aggregationTool != null) {
            getMapControl().removeMapEventListener(aggregationTool);
            aggregationTool = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    /**
     * @param isShow 开关显示  isShow True显示 False隐藏
     */
    public void showGuanHuQuErrorMsgLayout(boolean isShow) {
        if (tv_guan_hu_qu_error_msg != null) {
            tv_guan_hu_qu_error_msg.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Updates the satellite counts, i total and j used, and, without a running track, re-posts the
     * last GPS message code.
     */
    @Override
    public void gpsStatusChanged(int i, int j) {
        super.gpsStatusChanged(i, j);
        Log.e("GPS状态 获取卫星个数", "count:  " + i + " , used: " + j);
        mainGpsStatusHelper.updateGPSSatellite(i, j);

        if (TrackStatusManager.getInstance().getCurrent_track_status() != 1) {
            mainGpsStatusHelper.updateGpsMessage(new GpsMessageEvent(getGpsMessageEventByGPSStatus()));

        }
    }

    /**
     * Keeps 22 or 23 when that was the last code sent; any other last code, including 1 from
     * onProviderDisabled, becomes 21.
     */
    private int getGpsMessageEventByGPSStatus() {
        if (mainGpsStatusHelper.getLastEventCode() == 22) {

            return 22;
        }
        if (mainGpsStatusHelper.getLastEventCode() == 23) {

            return 23;
        }

        return 21;
    }


    /**
     * Zeroes the satellites and the accuracy and posts code 1; onProviderEnabled posts 21.
     */
    @Override
    public void onProviderDisabled(String s) {
        super.onProviderDisabled(s);
        Log.e("GPS状态", "GPS被关闭...");

        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "GPS状态,GPS被关闭...");

        mainGpsStatusHelper.updateGPSSatellite(0, 0);
        mainGpsStatusHelper.updateGpsAccuracy(0);
        mainGpsStatusHelper.updateGpsMessage(new GpsMessageEvent(1));
    }

    @Override
    public void onProviderEnabled(String s) {
        super.onProviderEnabled(s);
        Log.e("GPS状态", "GPS被打开...");

        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "GPS状态,GPS被打开...");

        mainGpsStatusHelper.updateGpsMessage(new GpsMessageEvent(21));


    }

    @Override
    public void onTransformFinish() {

    }

    /**
     * Outside the event editor the inherited create bar runs unchanged. Inside it, the map
     * controls are hidden, the delete button and event toolbar are shown, and showEditBar builds
     * the sketch buttons.
     */
    @Override
    public void showCreateBar() {
        if (!mainFunctionHelper.isUseEventMapPage()) {
            super.showCreateBar();
            return;
        }
        rl_top_area_main_content.setVisibility(View.GONE);
        btnEditLayer.setVisibility(View.GONE);
        xh_map_start_track_rl.setVisibility(View.GONE);
        fl_map_scale_layout_main_activity.setVisibility(View.INVISIBLE);
        btnZoomIn.setVisibility(View.INVISIBLE);
        btnZoomOut.setVisibility(View.INVISIBLE);
        btnDelete.setVisibility(View.VISIBLE);
        xh_map_location_items_ll.setVisibility(View.GONE);
        xh_main_map_event_edit_ll.setVisibility(View.VISIBLE);
        xh_main_map_event_edit_point_input_area_layout.setVisibility(View.GONE);
        showEditBar();
    }

    /**
     * In the event editor, it creates a new SketchTool and a ZmmMapEditListen for it and fills the
     * right bar with the tools switched on in the config, in fixed order: the two buffers, 手绘, 轨迹
     * (not for DIAN), 文件 and 中心落点. 手绘 is clicked at once when shown.
     */
    @Override
    public HashMap<String, ImageTextView> showEditBar() {
        if (!mainFunctionHelper.isUseEventMapPage()) {
            return super.showEditBar();
        }
        getSketchTool();
        ArrayList<TextIconButtonBean>  beans=new ArrayList<>();
        // The two buffer buttons are added, and later enabled or disabled, only together under
        // isShowBufferArea.
        if (APPConfiguration.MainBottomEditingToolbar.isShowBufferArea){
            beans.add(new TextIconButtonBean("点缓冲", cn.dradavo.mapzone.R.drawable.ic_geometry_point));
            beans.add(new TextIconButtonBean("线缓冲", cn.dradavo.mapzone.R.drawable.ic_geometry_polyline));
        }
        if (APPConfiguration.SketchTool.isShowFreeHandPoint) {
            beans.add( new TextIconButtonBean("手绘", cn.dradavo.mapzone.R.drawable.ic_sketch_freehand));
        }
        if (APPConfiguration.SketchTool.isShowGnssStreamPoint && !"DIAN".equalsIgnoreCase(eventEditorType)) {
            beans.add(new TextIconButtonBean("轨迹", cn.dradavo.mapzone.R.drawable.ic_sketch_gnss_track));

        }
        if (APPConfiguration.SketchTool.isShowFile) {
            beans.add(new TextIconButtonBean("文件", cn.dradavo.mapzone.R.drawable.ic_tool_copy_geometry_pressed));
        }
        if (APPConfiguration.SketchTool.isShowCenterPoint) {
            beans.add( new TextIconButtonBean("中心\n落点", cn.dradavo.mapzone.R.drawable.btn_dxm));
        }

        mapEditListen = new ZmmMapEditListen(this, sketchTool);
        HashMap<String, ImageTextView> RBBtn =  setRightBar(beans,mapEditListen.getOnClickListener());
        // RBBtn.get("手绘") is there only when isShowFreeHandPoint is on, which this same check
        // guarantees.
        if (APPConfiguration.SketchTool.isShowFreeHandPoint)
            RBBtn.get("手绘").performClick();

        // For non-point events "轨迹" is looked up by name; it is there only while
        // isShowGnssStreamPoint is on.
        if (APPConfiguration.SketchTool.isShowGnssStreamPoint && !"DIAN".equalsIgnoreCase(eventEditorType)) {
            RBBtn.get("轨迹").setEnabled(true);
        }

        // Buffer tools are disabled when the current layer type is 1 or 2 and enabled for any
        // other type.
        if (APPConfiguration.MainBottomEditingToolbar.isShowBufferArea){
            if (mainPageStateBiz.getCurrentLayerType()==1||mainPageStateBiz.getCurrentLayerType()==2){
                RBBtn.get("点缓冲").setEnabled(false);
                RBBtn.get("线缓冲").setEnabled(false);
            }else {
                RBBtn.get("点缓冲").setEnabled(true);
                RBBtn.get("线缓冲").setEnabled(true);
            }
        }
        return RBBtn;
    }

    // 设置绘制工具
    private void getSketchTool() {
        sketchTool = new SketchTool("SketchTool", "图形采集");
    }


    /**
     * 显示事件编辑图层
     *
     * @param jsonData 表格数据集合，json array
     */
    public void showEventEditorMainMapLayout(String editorType, String jsonData) {
        // Order: store the type, build the bar (which creates sketchTool and mapEditListen),
        // configure and start the sketch, select 手绘, then draw the geometry from jsonData.
        // sketchTool(editorType) needs the SketchTool that showCreateBar creates, which happens
        // only while the helper reports the event editor active.
        eventEditorType = editorType;
        // 根据事件类型显示图层
        showCreateBar();
        // 设置绘制工具
        sketchTool(editorType);

        // 手绘，禁用其他绘制工具
        mainEventEditorHelper.showEventEditorLayoutByType("手绘", editorType);

        mainEventEditorHelper.refreshGeometryByJsonData(editorType, jsonData);

    }


    /**
     * 切换事件编辑，各编辑器样式
     */
    public void switchEventModeAndUpdateMapLayout(String painMode,String editorType ) {
        mainEventEditorHelper.showEventEditorLayoutByType(painMode, editorType);
    }

    /**
     * Polygon is the default; XIAN draws a polyline, and DIAN draws a point whose creation is
     * intercepted: createPointBefore opens the point input area and returns false.
     */
    private void sketchTool(String editorType) {
        SketchGeometryType type = SketchGeometryType.SketchSimplePolygon;
        if ("XIAN".equalsIgnoreCase(editorType)) {
            type = SketchGeometryType.SketchSimplePolyline;
        } else if ("DIAN".equalsIgnoreCase(editorType)) {
            type = SketchGeometryType.SketchSimplePoint;
            sketchTool.setCreatePoint(new SketchTool.CreatePoint() {
                @Override
                public boolean createPointBefore(GeoPoint mapPoint) {// 输入点区域
                    mainEventEditorHelper.showPointInputAreaLayout("");
                    return false;
                }
            });
        }

        // Reuses the last BCHLayer found among the overlay layers; when there is none, a new one
        // is added both as an overlay and as a map event listener.
        BCHLayer bchLayer = null;
        List<ILayer> layers = mapControl.getGeoMap().getOverlayLayers();
        for (ILayer layer : layers) {
            if (layer instanceof BCHLayer) {
                bchLayer = (BCHLayer) layer;
            }
        }

        if (bchLayer == null) {
            bchLayer = new BCHLayer(this);

            mapControl.getGeoMap().addOverlayLayer(bchLayer);
            mapControl.addMapEventListener(bchLayer);
        }

        // GPS stream thresholds come from distancespace (default 3) and timespace (default 0.1).
        MapzoneConfig config = MapzoneConfig.getInstance(context);
        sketchTool.setMinDistanceGpsChange(config.getFloatValue("distancespace", 3));
        sketchTool.setMinTimeGpsChange(config.getFloatValue("timespace", 0.1f));
        sketchTool.doSubCommand("CommandClearPoints");
        mapControl.setCurrentTool(sketchTool);

        // 设置绘制工具监听
        bchSketchHandler = new BCHSketchHandler(this, bchLayer, type, mapEditListen);
        sketchTool.start(bchSketchHandler);

        // 面线,手绘，直接启动绘制监听
        sketchTool.doSubCommand("CommandFreehandPoint");

        mainEventEditorHelper.setSketchTool(sketchTool);

    }

    public String updateEventDataAndRefreshUI(String jsonStr) {
        return mainEventEditorHelper.updateEventDataToJson(jsonStr);
    }

    // 绘制完成后回调到当前函数
    public void execEventSketchFinished() {
        // Needs bchSketchHandler, which sketchTool(editorType) sets. For points, the input area is
        // updated before the editor layout closes.
        if (bchSketchHandler.getSketchGeometryType() == SketchGeometryType.SketchSimplePoint) {
            mainEventEditorHelper.updatePointAreaByCreated();// 输入区域
        }
        // 采点完成后切换回事件编辑器页面
        execCloseEventLayout();
    }

    public void execCloseEventLayout() {
        mainEventEditorHelper.eventSketchFinishedAfter();
    }



    // 图形选择工具
    public void execEventSelectTool() {
        // Selections in non-point sketches do nothing here.
        if (bchSketchHandler.getSketchGeometryType() == SketchGeometryType.SketchSimplePoint) {
            // 图形选择：回显图形数据对用的name字段
            mainEventEditorHelper.showInputAreaLayoutBySelectTool();
        }
    }
    private Handler processHandler = new Handler();
    private CustomProgressDialog2 dialog;

    /**
     * A single dialog is created on first use and reused afterwards.
     */
    public void showLoadingDialog(){
        if (dialog == null) {
            dialog = new CustomProgressDialog2(this, "等待...", R.anim.frame);
        }
        dialog.show();
    }
    public void dismissLoadingDialog(){

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Blocks touches on the whole window with FLAG_NOT_TOUCHABLE until dismissProcessBar clears
     * it, resets the progress and posts a 15-second watchdog. If progress is still 0 then, the
     * sync ends as failed through syncAllLocationSucceed(null, false), which still closes the
     * track. Only the newest watchdog is kept in processRunnable, so each call must be paired with
     * dismissProcessBar.
     */
    public void showProcessBar(String txt) {
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        );
        processBar.setProgress(0);
        processHint.setText(txt);
        processLayout.setVisibility(View.VISIBLE);
        processHandler.postDelayed(processRunnable = () -> {//15s没进度提示同步失败
            if (processBar.getProgress() == 0) {
                dismissProcessBar();
                patrolCardsCallback.syncAllLocationSucceed((byte[]) null, false);
            }
        }, 15000);
    }

    /**
     * Removes the pending watchdog, hides the overlay and gives touches back to the window; with
     * no overlay shown it simply repeats these steps.
     */
    public void dismissProcessBar() {
        if (processRunnable != null) {
            processHandler.removeCallbacks(processRunnable);
        }
        processHint.setText("");
        processLayout.setVisibility(View.GONE);
        this.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        );
    }

    /**
     * Adds the fix to TrackManager and saves the point it returns; when addPoint returns null,
     * nothing is saved.
     */
    final void trackLocationChanged(Location location, boolean bValidGeoFence) {
        Log.e("GPS状态", "TrackService，轨迹记录中 : " + location.getProvider() + "  location位置 x:" + location.getLongitude() + " y:" + (location.getLatitude()) + " 精度：" + location.getAccuracy());

        TrackPoint trackPoint = TrackManager.getInstance().addPoint(location);
        if (trackPoint != null) {
            TrackManager.getInstance().saveTrackPoint(trackPoint);
        }
    }

    /**
     * Passes the fix and the point to every registered TrackListener, including GuanHuQuRangeUtils
     * once a data open has added it.
     */
    private void onTrackStatusListener(Location location, TrackPoint trackPoint) {

        List<TrackListener> listeners = MapzoneApplication.getInstance().getTrackListeners();
        if (listeners != null) {
            for (TrackListener listener : listeners) {
                listener.onTrackStatusChanged(location, trackPoint);
            }
        }
    }

    public void setHomeFragment(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    public void setEmptyFragmentIsShow(boolean emptyFragmentIsShow) {
        this.emptyFragmentIsShow = emptyFragmentIsShow;
    }

    public void setIsExitCurrentUser(boolean isExitCurrentUser) {
        this.isExitCurrentUser = isExitCurrentUser;
    }

    /**
     * First call sets isExit and shows a toast, and xhHandler clears the flag 3 seconds later; a
     * second call within that window runs exitLogin.
     */
    @Override
    public void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出" + cn.dradavo.mapzone.constances.Constances.app_name, Toast.LENGTH_SHORT).show();
            // 3秒后重置退出标志
            xhHandler.sendEmptyMessageDelayed(0, 3000);
        } else {
            exitLogin();
        }
    }

    /**
     * Any message resets the shared static isExit, whatever its contents.
     */
    MzHandler xhHandler = new MzHandler(this) {
        @Override
        public void handleMessage_try(Message msg) throws Exception {
            BaseMainActivity.isExit = false;
        }

    };

    /**
     * Sets status 2, requests messages through XhLoopMessage, resets the teammate, aggregation and
     * address-list config, exits downloads, closes data and TrackManager, and then calls
     * onDestroy_try directly, which ends the process.
     */
    public void exitLogin() {
        TrackStatusManager.getInstance().setCurrent_track_status(2);
        XhLoopMessage.requestMessage();
        MapzoneConfig.getInstance().putBoolean("IS_VISIBLE_MY_TEAMMATE", false);
        MapzoneConfig.getInstance().putBoolean("IS_VISIBLE_PERSON_POS_AGGREGATION_DISTRIBUTE", false);
        MapzoneConfig.getInstance().putString("address_org_list_select_item", "");

        DownloadManager.getInstance().exitApp(this);
        DataManager.getInstance().close();
        TrackManager.getInstance().onDestroy();

        setIsExitCurrentUser(true);

        onDestroy_try();
    }

    /**
     * The empty body means this two-argument variant saves nothing, not even the superclass's
     * state.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle, PersistableBundle persistentState) {
    }


    /**
     * dialog_sure starts the card sync like closeTrack when the card is linked, and shows a toast
     * otherwise. dialog_cancel forces the end without syncing: end time stamped, service closed,
     * track id cleared and pattern 3.
     */
    class TrackSyncDialogListener extends AlertDialogs.DialogOnClickListener {

        public void onClickListener_try(View v, Dialog d) throws Exception {
            if (v.getId() == R.id.dialog_sure) {
                if (BlueToothStateManage.getInstance().isBlueToothLinkState()) {
                    d.dismiss();
                    showProcessBar("正在同步轨迹，请不要关闭巡护卡");
                    String trackId = BlueToothStateManage.getInstance().getTrackId(context);
                    if (!PatrolCardsModel.getInstance().getAllLocationInfo(trackId, processBar)) {
                        dismissProcessBar();
                        AlertDialogs.showCustomViewDialog(XHMainActivity.this, "轨迹同步失败");
                    } else {
                        d.dismiss();
                    }
                } else {
                    ToastUtil.showToastTop(context, "请检查巡护卡是否保持连接!");
                }
            }

            if (v.getId() == R.id.dialog_cancel) {
                updateTrackEndTime();
                closeTrackService();
                BlueToothStateManage.getInstance().setTrackId(context, "");
                TrackStatusManager.getInstance().setTrackPattern(3, homeFragment);
            }

        }
    }

    /**
     * Only dialog_sure acts: it runs getQueryState and dismisses the dialog.
     */
    class QueryStateDialogListener extends AlertDialogs.DialogOnClickListener {

        public void onClickListener_try(View v, Dialog d) throws Exception {
            if (v.getId() == R.id.dialog_sure) {
                getQueryState();
                d.dismiss();
            }

        }
    }

    /**
     * Uploads the app log like obsHandler does, as a Runnable.
     */
    class UploadAppLogRunnable implements Runnable {

        public void run() {
            (new EmailUtilsAPP()).uploadAppLog(context);
        }
    }

}

/*
 * Builds the bottom toolbar used while sketching a geometry on the main map and turns button taps
 * into sub-commands on a SketchTool. EventBus sketch events then enable or disable those buttons,
 * and they also trigger the success and failure handling. initData records the page state and the
 * query-point settings when the view is created, and onDestroy_try restores them.
 * setDownloadOffline must be called before the view is created, because initView reads it to
 * choose between a Clear and a Give up button. Points drawn on line or polygon layers can be kept
 * in a per-table folder named after the table plus "临时", and checkIsHaveNoFinishCreate offers to
 * restore them.
 */
package cn.dradavo.mapzone.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.MainActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.TextIconButtonBean;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.util.ToolBoxHelper;
import cn.dradavo.mapzone.wiget.ImageTextView;

import com.draderio.mapzone.data.core.DataRow;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.FileUtils;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.lorvetec.common.util.AlertDialogBuild;
import com.calvira.dradavo.view.AlertDialogs;
import com.calvira.dradavo.view.DefaultDialogButtonListen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.event.SkecthEvent;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchResultType;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.java.com.mz_map_adjunct.AdjunctManager;
import main.java.com.mz_map_adjunct.Condition;
import main.java.com.mz_map_adjunct.Constances;
import main.java.com.mz_map_adjunct.utils.AdjunctUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateToolFragment extends MzTryFragment {

    /**
     * Callback that runs before the default handling of any toolbar tap; returning true skips the
     * default action for that tap.
     */
    public interface OnClickListener {
        boolean onClick(View v);
    }

    /**
     * Each label below is both the text shown on its button and the key in the buttons map, and
     * the click handler dispatches on that text, so changing a string changes all three.
     */
    public static final String SKETCH_GNSS = "GNSS";
    public static final String SKETCH_CENTER = "中心";
    public static final String SKETCH_REVERSE = "反向";
    public static final String SKETCH_ROLLBACK = "回退";
    public static final String SKETCH_CLEAR = "清除";
    public static final String SKETCH_GIVEUP = "放弃";
    public static final String SKETCH_FINISH = "完成";
    public static final String SKETCH_INPUT = "输入";

    public static final String SKETCH_TAKE_PHOTO = "拍照";


    //这个Listen在需要客户化时覆盖默认点击事件
    private OnClickListener customListen;
    //默认点击事件
    private MzOnClickListener defaultListen = new MzOnClickListener() {
        // A non-null customListen runs first. The tapped button's label then picks the action, and
        // a label matching no branch does nothing.
        @Override
        public void onClick_try(View v) throws Exception {
            if (customListen != null) {
                boolean isCancelDefault = customListen.onClick(v);
                if (isCancelDefault) {
                    return;
                }
            }

            // Every view given this listener is an ImageTextView created in initView, so the cast
            // holds for this fragment's own buttons.
            String name = ((ImageTextView) v).getText();

            if (name.equals(SKETCH_GNSS)) {
                GNSSInput(v);
            } else if (name.equals(SKETCH_CENTER)) {
                sketchTool.doSubCommand("CommandScreenCenterPoint");
            } else if (name.equals(SKETCH_REVERSE)) {
                sketchTool.doSubCommand("CommandReverseSketch");
            } else if (name.equals(SKETCH_ROLLBACK)) {
                sketchTool.doSubCommand("CommandSketchRollback");
            } else if (name.equals(SKETCH_FINISH)) {
                // The finish command is sent only when the sketch has something to undo, but the
                // navigation close, attachment save and cache deletion below run either way.
                if (sketchTool.canUndo()) {
                    sketchTool.doSubCommand("CommandSketchFinish");
                }
                // Failures in this cleanup are printed and swallowed, so the tap handler itself
                // does not fail.
                try {
                    MainPageStateBiz.getInstance().closeNavigationByInput();
                    List<MapSelectedObject> selected_list = MapzoneApplication.getInstance().getMainMapControl().getGeoMap().getMapSelectedObjects();
                    // Cached bitmaps are saved against a row only when exactly one object is
                    // selected; with none or several selected nothing is saved, but the temporary
                    // folder is still deleted.
                    if (selected_list.size() == 1) {
                        AdjunctUtil.getInstance().setContext(getContext());
                        AdjunctUtil.getInstance().saveCacheBitmaps(selected_list.get(0).getDataRow());
                    }
                    deletePointAndAdjunctCache();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (name.equals(SKETCH_GIVEUP)) {
                // These two calls run only when giveUp did not open its confirmation dialog.
                if (giveUp()) {
                    MainPageStateBiz.getInstance().closeNavigationByInput();
                    deletePointAndAdjunctCache();
                }

            } else if (name.equals(SKETCH_CLEAR)) {
                // Only reachable in offline-download mode, the only mode in which initView creates
                // a Clear button.
                clearPoints();
            } else if (name.equals(SKETCH_INPUT)) {
                MainPageStateBiz.getInstance().showNavigationByInput();
            } else if (name.equals(SKETCH_TAKE_PHOTO)) {
                //拍照发起
                ToolBoxHelper.takePicture(getActivity(), Constances.TAKEPHOTOONCREATE);
            }
        }
    };


    /**
     * Set from outside through setSketchTool; the click handlers, clearPoints and isSketching all
     * dereference it.
     */
    private SketchTool sketchTool;
    /**
     * Filled in initView and keyed by button label. It holds INPUT only outside
     * MAP_STATE_DOWNLOAD_OFFLINE, holds TAKE_PHOTO only when the photo option is configured, and
     * holds either CLEAR or GIVEUP depending on isDownloadOffline.
     */
    private HashMap<String, ImageTextView> buttons = new HashMap<>();
    private MapControl mapControl;
    /**
     * Page state captured once in initData; getStateName, afterFinish, afterSketchFail and the
     * event handler all read this snapshot rather than the live state.
     */
    private int state;
    /**
     * Holds the same value as the event code 11 handled in onEventMainThread, though that switch
     * uses the literal.
     */
    private final int SKETCH_CREATE_DISABLE = 11;

    /**
     * Chooses the cancel button in initView and guards every access to the CLEAR entry, which
     * exists only when this is true.
     */
    private boolean isDownloadOffline = false;

    @Override
    public View onCreateView_try(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout contains both a fixed bar and a scrollable bar; initView decides which one
        // becomes visible.
        FrameLayout fl = (FrameLayout) inflater.inflate(R.layout.fragment_create_tools, container, false);

        MZLog.MZStabilityLog("CreateToolFragment，执行创建图层");

        // initData registers for events and snapshots state before initView creates the buttons.
        initData();
        initView(fl);

        //检测当前有没有未完成的创建过程
        checkIsHaveNoFinishCreate();
        // The restore check runs after the buttons exist, so the dialog it may open appears over a
        // complete toolbar.
        return fl;

    }

    public HashMap<String, ImageTextView> getButtons() {
        return buttons;
    }

    /**
     * Delivered on the main thread by EventBus. The body runs inside TryRunMethod, and event codes
     * other than 0, 1, 2, 4, 8 and 11 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SkecthEvent event) {

        new TryRunMethod(getActivity()) {

            @Override
            public void run_try(Context context) throws Exception {

                setActionInfo("申明接收Skecth事件");
                switch (event.eventCode) {
                    case 0:

                        // Code 0 disables Finish; code 1 enables it again.
                        buttons.get(SKETCH_FINISH).setEnabled(false);
                        break;

                    case 1:
                        //通知完成按钮可以操作

                        buttons.get(SKETCH_FINISH).setEnabled(true);
                        break;

                    case 2:
                        //采编成功
                        buttons.get(SKETCH_FINISH).setEnabled(false);
                        buttons.get(SKETCH_ROLLBACK).setEnabled(false);
                        // CLEAR is only in the map in offline-download mode, so this guard avoids
                        // looking up a missing key.
                        if (isDownloadOffline) {
                            buttons.get(SKETCH_CLEAR).setEnabled(false);
                        }
                        MZLog.MZStabilityLog("执行采编操作结束，采编成功");
                        //通知主界面状态变化
                        MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
                        // afterFinish reads the state field captured in initData, so resetting the
                        // page state to MAP_STATE_SELECT just before this call does not change which
                        // branch it takes.
                        afterFinish(event);
                        break;
                    case 4:
                        // 执行采编操作结束，采编失败
                        MZLog.MZStabilityLog("执行采编操作结束，采编失败");
                        // Code 4 passes the failure type on to afterSketchFail, which decides
                        // whether to show a message.
                        afterSketchFail(event.getSketchFailType());
                        break;

                    case 11:
                        //创建和修边过程中的点击权限问题
                        buttons.get(SKETCH_CENTER).setEnabled(event.isYes());
                        buttons.get(SKETCH_GNSS).setEnabled(event.isYes());
                        // INPUT is absent in MAP_STATE_DOWNLOAD_OFFLINE, hence the containsKey
                        // check.
                        if (buttons.containsKey(SKETCH_INPUT)) {
                            buttons.get(SKETCH_INPUT).setEnabled(event.isYes());
                        }
                        // Each code-11 event repeats the cache check, so the restore dialog can
                        // appear again whenever the table's temporary folder still holds files.
                        checkIsHaveNoFinishCreate();
                        break;
                    case 8:
                        boolean isCanReverse = event.isYes();
                        // A true flag turns off Rollback, Reverse, Photo and Clear. A false flag
                        // turns them back on, except Photo, which stays off in
                        // MAP_STATE_EDIT_MATTING and MAP_STATE_EDIT_SPLIT (修边 and 分割).
                        if (isCanReverse) {
                            buttons.get(SKETCH_ROLLBACK).setEnabled(false);
                            buttons.get(SKETCH_REVERSE).setEnabled(false);
                            if (buttons.containsKey(SKETCH_TAKE_PHOTO)) {
                                buttons.get(SKETCH_TAKE_PHOTO).setEnabled(false);
                            }
                            if (isDownloadOffline) {
                                buttons.get(SKETCH_CLEAR).setEnabled(false);
                            }
                        } else {
                            buttons.get(SKETCH_ROLLBACK).setEnabled(true);
                            buttons.get(SKETCH_REVERSE).setEnabled(true);
                            if (state == MainPageStateBiz.MAP_STATE_EDIT_SPLIT || state == MainPageStateBiz.MAP_STATE_EDIT_MATTING) {
                                if (buttons.containsKey(SKETCH_TAKE_PHOTO)) {
                                    buttons.get(SKETCH_TAKE_PHOTO).setEnabled(false);
                                }
                            } else {
                                if (buttons.containsKey(SKETCH_TAKE_PHOTO)) {
                                    buttons.get(SKETCH_TAKE_PHOTO).setEnabled(true);
                                }
                            }
                            if (isDownloadOffline) {
                                buttons.get(SKETCH_CLEAR).setEnabled(true);
                            }
                        }
                        break;
                }
            }

        };

    }

    /**
     * Calling this after the view exists does not swap the buttons; it only changes the guards
     * around CLEAR.
     */
    public void setDownloadOffline(boolean isDownloadOffline) {
        this.isDownloadOffline = isDownloadOffline;
    }

    /**
     * 采编失败
     *
     * @param sketchFailType
     */
    private void afterSketchFail(SketchResultType sketchFailType) {
        // Chooses a message from the failure type and the captured state, and shows a dialog only
        // when a message was set.
        Context context = getActivity();
        // MAP_STATE_CREATE is 新建 (see getStateName). Other states build their message around the
        // state name.
        boolean isNewState = state == MainPageStateBiz.MAP_STATE_CREATE;
        String stateName = getStateName();
        String msg = null;

        switch (sketchFailType) {
            case SketchBeyondBoundary:
                //新建，分割，合并时使用
                if (isNewState) {
                    msg = "创建失败！\n失败原因:新建图形超出边界";
                } else {
                    // For example, SketchBeyondBoundary in MAP_STATE_EDIT_SPLIT gives
                    // "分割失败!\n失败原因:分割后，图形超出边界".
                    msg = stateName + "失败!\n失败原因:" + stateName + "后，图形超出边界";
                }
                // Only the beyond-boundary case writes the message to the stability log.
                MZLog.MZStabilityLog(msg);
                break;
            case SketchTOPOLOGYError:
                //修边使用
                msg = stateName + "失败!\n失败原因:修边的图形被跨图层拓扑的图形完全覆盖";

                break;
            case SketchLineInvalid:
                //新建，分割，合并时使用
                if (isNewState) {
                    msg = "创建失败！\n失败原因:新建图形与已有图形完全重叠";
                } else {
                    msg = stateName + "失败!\n失败原因:" + stateName + "线自相交或没有与编辑要素形成闭合";
                }
                break;
            case SketchBusinessCheckError:
                // 个性化工程使用
                switch (state) {
                    case MainPageStateBiz.MAP_STATE_CREATE:
                        // 新建状态
                        break;
                    case MainPageStateBiz.MAP_STATE_EDIT_SPLIT:
                        // 分割状态
                        break;
                    case MainPageStateBiz.MAP_STATE_EDIT_MERGE:
                        // 合并状态
                        break;
                    case MainPageStateBiz.MAP_STATE_EDIT_MATTING:
                        // 修边状态
                        break;
                }
                break;
            default:
                break;
        }
        // A null msg, from the business-check case or the default case, leaves this method without
        // showing anything.
        if (!TextUtils.isEmpty(msg)) {
            AlertDialogs.getInstance().showCustomViewDialog(context, msg);
        }
    }

    /**
     * 采编完成
     */
    private void afterFinish(SkecthEvent skecthEvent) {
        // After a new feature is created and the "autointodetail" option is on, opens the detail
        // screen for it. Other states check attachments instead, and every path ends with afterDo.
        Context context = getActivity();
        boolean autoIntoDetail = MapzoneConfig.getInstance(context).getBoolean("autointodetail");
        boolean isNewState = state == MainPageStateBiz.MAP_STATE_CREATE;

        //只有开启了直接进入详情查询时，才可以直接新建即进入详情查询
        if (isNewState) {
            if (autoIntoDetail) {
                // Reads the first selected row, so the newly created feature has to be in the map
                // selection by this point.
                DataRow dataRow = mapControl.getGeoMap().getSelectDataRows().get(0);
                String tableName = dataRow.getTableName();
                // The detail activity is chosen per table name from the app configuration.
                Class<?> activityClass = APPConfiguration.DetailSettings.getActivityClass(tableName);
                //新建直接选中要素，弹出要素属性面板，也可以启动填写界面
                Intent intent = new Intent((Activity) context, activityClass);
                Bundle bundle = new Bundle();
                bundle.putString("tableName", dataRow.getTableName());
                bundle.putString("PRIMARY_KEY", dataRow.getId());
                intent.putExtras(bundle);
                // Started through the host activity, so the result for request code 117 arrives in
                // the activity's onActivityResult and not in this fragment.
                getActivity().startActivityForResult(intent, 117);
            }
        } else {
            SkecthEvent.SketchResultExtraInfo skecthResultExtraInfo = skecthEvent.getSketchResultExtraInfo();
            if (skecthResultExtraInfo != null) {
                // Extra info is only attached in some cases, so a null value skips the attachment
                // step.
                checkAndUpdateAdjunct(skecthResultExtraInfo);
            }
        }

        MainPageStateBiz.getInstance().afterDo();
    }

    private void checkAndUpdateAdjunct(SkecthEvent.SketchResultExtraInfo skecthResultExtraInfo) {
        // Expects the extra info to be a String[] whose first entry is the previous guid; arrays
        // shorter than 3 entries or with an empty first entry are ignored.
        String[] value = (String[]) skecthResultExtraInfo.getSketchResultExtraInfo();
        if (value.length>=3 && !TextUtils.isEmpty(value[0])){
            String olderGuid = value[0];
            // Builds a condition keyed on the old guid as the main body and passes it to
            // AdjunctManager.getCount.
            Condition condition = new Condition.ConditionBuilder().setMainBodyGuid(olderGuid).getCondition();
            AdjunctManager.getInstance().getCount(condition);
        }

    }


    private void initData() {

        // 注册EventBus
        EventBus.getDefault().register(this);

        mapControl = MapzoneApplication.getInstance().getMainMapControl();

        // This snapshot is kept as the fragment's state for its whole life.
        state = MainPageStateBiz.getInstance().getState();

        MainActivity mainActivity = getMainActivity();
        // Remembers whether the query point was visible so onDestroy_try can show it again, and
        // hides it while the toolbar is open. The fragment has to be hosted in MainActivity,
        // because getMainActivity returns null otherwise.
        queryPointVisible = mainActivity.getQueryPointVisible();
        if (queryPointVisible == View.VISIBLE) {
            // 默认设置为隐藏
            mainActivity.setQueryPointVisible(View.INVISIBLE);
        }
        // The returned flag is kept; when it is true, onDestroy_try calls initIdentify(null).
        isStopQueryPoint = mainActivity.stopIdengity();
    }

    /**
     * Replaces any earlier custom listener; passing null restores purely default handling.
     */
    public void setCustomListen(OnClickListener listen) {
        this.customListen = listen;
    }


    /**
     * 删除点和创建时的缓存
     */
    private void deletePointAndAdjunctCache() {
        // Removes the current layer's temporary folder, for example dataRoot + "/ZD临时" for a table
        // named ZD. Errors such as no layer for the current name are printed and swallowed.
        try {
            String currentLayerName = MainPageStateBiz.getInstance().getCurrentLayerName();
            FeatureLayer selectedLayer = MapzoneApplication.getInstance().getMainMapControl().getGeoMap().getFeatureLayer(currentLayerName);
            String tableName = selectedLayer.getTable().getTableName();
            String path = MapzoneConfig.getInstance().getDataRootDir() + "/" + tableName + "临时";
            File file = new File(path);
            if (file.exists()) {
                FileUtils.deleteDir(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finish is disabled as well, and an event with code 1 is needed to enable it again.
     */
    public void clearPoints() {
        //清除所有的点
        //删除完点以后，需要禁用按钮
        sketchTool.doSubCommand("CommandClearPoints");
        buttons.get(SKETCH_ROLLBACK).setEnabled(false);
        buttons.get(SKETCH_FINISH).setEnabled(false);
        buttons.get(SKETCH_REVERSE).setEnabled(false);
        if (buttons.containsKey(SKETCH_TAKE_PHOTO)) {
            buttons.get(SKETCH_TAKE_PHOTO).setEnabled(false);
        }
        // CLEAR disables itself after use because there is nothing left to clear.
        if (isDownloadOffline) {
            buttons.get(SKETCH_CLEAR).setEnabled(false);
        }
    }

    /**
     * The default variant asks for confirmation when there is something to undo.
     */
    public boolean giveUp() {
        return giveUp(true);
    }

    /**
     * Returns true when the sketch ended at once, and false when a confirmation dialog was opened
     * instead and its outcome is still pending. With a null tool it returns true without touching
     * the points or the page state.
     */
    public boolean giveUp(boolean isCancel) {
        if (sketchTool == null) {
            return true;
        }
        if (isCancel && sketchTool.canUndo()) {
            showCloseDialog();
            return false;
        } else {
            // Reached when nothing can be undone or isCancel is false; it clears the points and
            // returns the page to MAP_STATE_SELECT without asking.
            sketchTool.doSubCommand("CommandClearPoints");
            MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
        }
        return true;

    }

    private void showCloseDialog() {
        AlertDialogs.getInstance().showCustomViewDialog(getActivity(), cn.dradavo.mapzone.constances.Constances.app_name,
                "是否放弃本次编辑？", false, new AlertDialogs.DialogOnClickListener() {

                    @Override
                    public void onClickListener_try(View v, Dialog dlg) {
                        dlg.dismiss();
                        // Any button other than the cancel button counts as confirming.
                        if (v.getId() == R.id.dialog_cancel) {
                            return;
                        }
                        //放弃模式，相当于撤销操作
                        MainPageStateBiz.getInstance().closeNavigationByInput();
                        deletePointAndAdjunctCache();
                        sketchTool.doSubCommand("CommandClearPoints");
                        MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
                    }
                });
    }

    private void GNSSInput(View view) {
        // When the tool reports it cannot collect a GPS point, a message is shown and no command
        // is sent.
        if (sketchTool.canCollectGPSPoint()) {
            sketchTool.doSubCommand("CommandGPSPoint");
        } else {
            AlertDialogs.getInstance().showCustomViewDialog(view.getContext(), "没有GNSS信号，请检查是否打开GNSS!");
        }
    }


    private void initView(FrameLayout fl) {
        Context context = fl.getContext();
        ImageTextView itv;
        // The order in which entries are added here is the left-to-right order of the buttons.
        ArrayList<TextIconButtonBean> buttonNames = new ArrayList<TextIconButtonBean>();
        buttonNames.add(new TextIconButtonBean(SKETCH_GNSS, R.drawable.ic_sketch_gnss_point));
        buttonNames.add(new TextIconButtonBean(SKETCH_CENTER, R.drawable.ic_sketch_center));

        // Reads the live page state again into a local variable that shadows the field of the same
        // name.
        int state = MainPageStateBiz.getInstance().getState();
        //有的不能输入
        if (state != MainPageStateBiz.MAP_STATE_DOWNLOAD_OFFLINE) {
            buttonNames.add(new TextIconButtonBean(SKETCH_INPUT, R.drawable.navigation_input));
        }
        buttonNames.add(new TextIconButtonBean(SKETCH_ROLLBACK, R.drawable.ic_sketch_roolback));

        if (APPConfiguration.MainBottomEditingToolbar.isShowPhotoInCreate) {
            buttonNames.add(new TextIconButtonBean(SKETCH_TAKE_PHOTO, R.drawable.ic_picture_pressed));
        }

        buttonNames.add(new TextIconButtonBean(SKETCH_FINISH, R.drawable.ic_sketch_finish));

        String cancelName;
        // Offline-download mode gets a Clear button in place of Give up; both use the same icon.
        if (isDownloadOffline) {
            cancelName = SKETCH_CLEAR;
        } else {
            cancelName = SKETCH_GIVEUP;
        }
        buttonNames.add(new TextIconButtonBean(cancelName, R.drawable.ic_sketch_giveup));

        buttonNames.add(new TextIconButtonBean(SKETCH_REVERSE, R.drawable.ic_sketch_reverse));

        // Works out the bar's available width: in portrait this is the screen width in pixels
        // divided by density, and in landscape it is the landscape_clearmap_width dimension.
        int orientation = getActivity().getResources().getConfiguration().orientation;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        float density = dm.density;
        int dp;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dp = (int) (screenWidth / density);
        } else {
            dp = (int) getActivity().getResources().getDimension(R.dimen.landscape_clearmap_width);
        }


        LinearLayout ll;
        HorizontalScrollView hs;

        // Each button is allowed 50 units. For example, 8 buttons need 400, so a 1080-pixel-wide
        // portrait screen at density 3 (360) falls back to the scrollable bar with an arrow.
        if (dp >= buttonNames.size() * 50) {
            ll = fl.findViewById(R.id.ll_select_tools_bar);
            ll.setVisibility(View.VISIBLE);
        } else {
            hs = fl.findViewById(R.id.hs_select_tools_bar);
            ImageView iv_arrow = fl.findViewById(R.id.iv_arrow);
            hs.setVisibility(View.VISIBLE);
            iv_arrow.setVisibility(View.VISIBLE);

            ll = (LinearLayout) fl.findViewById(R.id.ll_select_tools_bar2);
            // Hides the arrow once the bar is scrolled to within 2 pixels of the end. For example,
            // a range of 600, an extent of 400 and a scrollX of 199 gives 600 <= 601, so the arrow
            // is hidden.
            hs.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        HorizontalScrollView view = (HorizontalScrollView) v;

                        int scrollX = view.getScrollX();  //ScrollView滚动的位移。在屏幕上看到的内容宽度小于整个布局时，ScrollX=0;在屏幕上看不到的内容宽度正好相当于图片上剩余的卷上去的宽度。
                        int extent = view.getWidth();
                        int range = view.getChildAt(0).getMeasuredWidth();

                        if (range <= scrollX + extent + 2) {
                            iv_arrow.setVisibility(View.GONE);
                        } else {
                            iv_arrow.setVisibility(View.VISIBLE);
                        }
                        // Returning false leaves the touch to the scroll view, so scrolling still
                        // works.
                        return false;
                    }
                    return false;
                }
            });
        }


        // A width of 0 with weight 1 makes all buttons share the bar's width equally.
        LinearLayout.LayoutParams fill_wrap = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        fill_wrap.weight = 1;

        for (TextIconButtonBean c : buttonNames) {
            itv = new ImageTextView(context, null);
            itv.initData(c.text, c.imageId);
            itv.setOnClickListener(defaultListen);

            buttons.put(c.text, itv);
            ll.addView(itv, fill_wrap);
        }


        // 设置一些状态，包括回退和完成按钮
        buttons.get(SKETCH_ROLLBACK).setEnabled(false);
        if (isDownloadOffline) {
            buttons.get(SKETCH_CLEAR).setEnabled(false);
        }
        buttons.get(SKETCH_FINISH).setEnabled(false);
        buttons.get(SKETCH_REVERSE).setEnabled(false);
        if (buttons.containsKey(SKETCH_TAKE_PHOTO)) {
            buttons.get(SKETCH_TAKE_PHOTO).setEnabled(false);
        }

        // Center, GNSS and Input work only when a current layer is set; code-11 events change
        // these buttons later.
        boolean enabled = !TextUtils.isEmpty(MainPageStateBiz.getInstance().getCurrentLayerName());
        buttons.get(SKETCH_CENTER).setEnabled(enabled);
        buttons.get(SKETCH_GNSS).setEnabled(enabled);
        if (state != MainPageStateBiz.MAP_STATE_DOWNLOAD_OFFLINE) {
            buttons.get(SKETCH_INPUT).setEnabled(enabled);
        }
        // 修边和分割状态下不能拍照
        if (state == MainPageStateBiz.MAP_STATE_EDIT_SPLIT || state == MainPageStateBiz.MAP_STATE_EDIT_MATTING) {
            if (buttons.containsKey(SKETCH_TAKE_PHOTO)) {
                buttons.get(SKETCH_TAKE_PHOTO).setEnabled(false);
            }
        }

    }


    /**
     * Must be called before any toolbar tap, and before isSketching, because those paths use the
     * tool without a null check.
     */
    public void setSketchTool(SketchTool sketchTool) {
        this.sketchTool = sketchTool;
    }

    @Override
    public void onDestroy_try() throws Exception {
        super.onDestroy_try();

        // 注销EventBus
        EventBus.getDefault().unregister(this);
        //关闭输入界面
        MainPageStateBiz.getInstance().closeNavigationByInput();

        //如果当前的没有绘制完成，需要把创建的缓冲区去掉
        MainPageStateBiz.getInstance().closeCreateBufferArea();
        //再检查当前状态，进行删除
        deleteEmptyCreateFile();

        MainActivity mainActivity = getMainActivity();
        // The query point is shown again only if it was visible when the toolbar opened.
        if (queryPointVisible == View.VISIBLE) {
            // 恢复显示
            mainActivity.setQueryPointVisible(View.VISIBLE);
        }

        if (isStopQueryPoint) {
            mainActivity.initIdentify(null);
        }


    }

    /**
     * Tries the activity first and then the context, and returns null when neither is a
     * MainActivity.
     */
    private MainActivity getMainActivity() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            return ((MainActivity) activity);
        }
        Context context = getContext();
        if (context != null && context instanceof MainActivity) {
            return ((MainActivity) context);
        }
        return null;
    }


    /**
     * Walks every feature layer and deletes that table's temporary folder only when it has no
     * entries.
     */
    private void deleteEmptyCreateFile() {
        try {
            String createFilePath = MapzoneConfig.getInstance().getDataRootDir();
            List featureLayers = mapControl.getGeoMap().getFeatureLayers();
            for (int i = 0; i < featureLayers.size(); i++) {
                //根据图层的数据表获得最终路径
                String deleteFilePath = createFilePath + "/" + ((FeatureLayer) featureLayers.get(i)).getTable().getTableName() + "临时";
                //先得到删除路径的file类型,比较
                File deleteFile = new File(deleteFilePath);
                //文件夹为空时删除
                if (deleteFile.exists()) {
                    int length = deleteFile.listFiles().length;
                    if (length == 0) {
                        // File.delete removes a directory only when it is empty, which matches the
                        // check above.
                        deleteFile.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * States other than the four listed give an empty name, so afterSketchFail messages then begin
     * with "失败!".
     */
    public String getStateName() {
        String stateName = "";
        switch (state) {
            case MainPageStateBiz.MAP_STATE_EDIT_MERGE:
                stateName = "合并";
                break;
            case MainPageStateBiz.MAP_STATE_EDIT_MATTING:
                stateName = "修边";
                break;
            case MainPageStateBiz.MAP_STATE_CREATE:
                stateName = "新建";
                break;
            case MainPageStateBiz.MAP_STATE_EDIT_SPLIT:
                stateName = "分割";
                break;
        }

        return stateName;
    }


    /**
     * True while the sketch has undoable steps.
     */
    public boolean isSketching() {
        return sketchTool.canUndo();
    }

    /**
     * Both fields are set in initData and read in onDestroy_try.
     */
    private int queryPointVisible;
    private boolean isStopQueryPoint;

    //检测当前有没有未完成的创建过程
    public void checkIsHaveNoFinishCreate() {
        // A missing folder is created empty, an empty folder ends the check, and a non-empty one
        // opens a dialog that either restores the cached points or deletes the folder. Any
        // exception, such as no layer for the current name, is printed and ends the check without
        // a dialog.
        try {
            String currentLayerName = MainPageStateBiz.getInstance().getCurrentLayerName();
            FeatureLayer selectedLayer = MapzoneApplication.getInstance().getMainMapControl().getGeoMap().getFeatureLayer(currentLayerName);
            String tableName = selectedLayer.getTable().getTableName();
            // Point and multipoint layers keep no cache, so they never prompt.
            if (selectedLayer.getGeometryType().equals(GeometryType.GeometryTypePoint)||selectedLayer.getGeometryType().equals(GeometryType.GeometryTypeMultiPoint)){
                //点的话不需要缓存，返回
                return;
            }
            String rootpath = MapzoneConfig.getInstance().getDataRootDir() + "/" + tableName + "临时";
            File file = new File(rootpath);
            //如果路径不存在,就新创建点文件夹
            if (file.exists()) {
                // An empty folder means there is nothing to restore.
                int length = file.listFiles().length;
                if (length == 0) {
                    return;
                }
                //创建弹窗,未完成模式
                AlertDialogBuild alertDialogBuild = new AlertDialogBuild(getActivity(), cn.dradavo.mapzone.constances.Constances.app_name, 0);
                alertDialogBuild.setMessage("当前图层有未完成的创建步骤，是否继续未完成的创建\n如果选择放弃，未完成创建的过程数据以及附件将会被删除并且无法找回。");
                alertDialogBuild.setCancelable(true);
                alertDialogBuild.setCancelText("放弃");
                alertDialogBuild.setConfirmText("继续创建");
                //创建
                AlertDialog dialog = alertDialogBuild.create();
                //设置点击效果
                alertDialogBuild.setButtonListen(new DefaultDialogButtonListen(new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener_try(View v, Dialog dlg) {
                        // Anything but the cancel button means continue and restore; cancel
                        // deletes the whole temporary folder.
                        if (v.getId() != R.id.dialog_cancel) {
                            //读取缓存的点文件，恢复之前的点，并移动到最后一个点
                            dlg.dismiss();
                            File file = new File(rootpath + "/点.txt");
                            if (file.exists()) {
                                try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
                                    //读取txt文件
                                    String content = "";
                                    String srid = "";
                                    List<GeoPoint> geoPoints = new ArrayList<>();
                                    while ((content = bufferedReader.readLine()) != null) {
                                        if (content.contains("srid")) {
                                            // substring(5) drops the first five characters, so a
                                            // line such as "srid:1234" yields "1234".
                                            srid = content.substring(5, content.length()).trim();
                                            continue;
                                        }
                                        // Coordinate lines are taken only after an srid has been
                                        // read; earlier ones are skipped.
                                        if (content.contains(",") && !TextUtils.isEmpty(srid)) {
                                            String[] split = content.split(",");
                                            // Only lines with exactly two comma-separated parts
                                            // become points. For example, "500.5, 3000.25" gives x
                                            // = 500.5 and y = 3000.25.
                                            if (split.length == 2) {
                                                String s = split[0].trim();//x
                                                String s1 = split[1].trim();//y
                                                GeoPoint geoPoint = new GeoPoint(CoordinateSystem.create(Integer.parseInt(srid)), Double.parseDouble(s), Double.parseDouble(s1));
                                                geoPoints.add(geoPoint);
                                            }
                                        }
                                    }

                                    // A parse error inside the loop jumps to the catch block, so
                                    // no points are restored at all, and the folder is left in
                                    // place either way.
                                    if (geoPoints.size() > 0) {
                                        //同步先前点信息
                                        MainPageStateBiz.getInstance().getSketchTool().revertPointOperation(geoPoints);
                                        GeoPoint geoPoint = geoPoints.get(geoPoints.size() - 1);
                                        // The map is centred on the last cached point, the one
                                        // drawn most recently in file order.
                                        mapControl.getGeoMap().moveTo(geoPoint);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } else {
                            dlg.dismiss();
                            deletePointAndAdjunctCache();
                        }
                    }
                }, dialog, true));
                dialog.show();
            } else {
                try {
                    // Creates an empty folder for the table's cache.
                    file.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

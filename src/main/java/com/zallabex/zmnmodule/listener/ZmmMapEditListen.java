/*
 * Turns taps on the map-editing toolbar buttons into sketch input modes. The shared click listener
 * compares each button's label with three of the label constants: freehand, GNSS stream and
 * screen-center point. Selecting a mode makes the sketch tool the map's current tool and starts
 * that input. It updates the event layer layout through switchMode, using data saved in shared
 * preferences, and deselects the button remembered in lastView. Tapping the selected button again
 * goes back to the select tool, asking first when the sketch has edits that can be undone.
 */
package com.zallabex.zmnmodule.listener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.Utils;
import cn.dradavo.mapzone.wiget.ImageTextView;

import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.activity.XHMainActivity;
import com.zallabex.zmnmodule.helper.module_helper.MainFunctionDataSharedPreference;

import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class ZmmMapEditListen {
    public static final String FREEHANDPOINT = "手绘";

    public static final String LINE_BUFFER="线缓冲";
    public static final String POINT_BUFFER="点缓冲";
    public static final String POLYGON_BUFFER="面缓冲";

    public static final String GNSSSTREAMPOINT = "轨迹";
    public static final String SCREEN_CENTER_POINT = "中心\n落点";
    public static final String FILE = "文件";
    /**
     * Button of the most recently chosen mode; it is deselected when another mode is picked and by
     * clear().
     */
    private ImageTextView lastView;
    private XHMainActivity xhMainActivity;
    private SketchTool sketchTool;

    /**
     * Every view that gets this listener must be an ImageTextView, since it is cast without a
     * check; the branch is chosen by the button's label text.
     */
    private MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            ImageTextView imageTextView = (ImageTextView) v;
            String str = imageTextView.getText();

            if (str.equals(FREEHANDPOINT)) {
                // A second tap on the active button turns its mode off and hands the map back to
                // the select tool.
                if (imageTextView.isSelected()) {
                    imageTextView.setSelected(false);
                    switchSelectMode();
                } else {
                    MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
                    // An existing SketchTool is kept as the current tool; the held sketchTool is
                    // installed only when the map has no tool or a tool of another kind.
                    if (mapControl.getCurrentTool() == null || !(mapControl.getCurrentTool() instanceof SketchTool)) {
                        MapzoneApplication.getInstance().getMainMapControl().setCurrentTool(sketchTool);
                    }
                    imageTextView.setSelected(true);

                    if (lastView != null) {
                        switchMode(FREEHANDPOINT);
                    }


                    // The sub-command name selects the sketch tool's input mode; the GNSS branch
                    // passes a different name.
                    sketchTool.doSubCommand("CommandFreehandPoint");
                    //切换点状态时，取消上一个状态
                    if (lastView != null && lastView.getText() != imageTextView.getText()) {
                        lastView.setSelected(false);
                    }
                    lastView = imageTextView;
                }
            } else if (str.equals(GNSSSTREAMPOINT)) {
                // Both checks run before any selection change, so on failure the button and the
                // current tool stay as they were.
                if (!sketchTool.canCollectGPSPoint()) {
                    AlertDialogs.getInstance().showCustomViewDialog(v.getContext(), "没有GNSS信号，请检查是否打开GNSS!");
                    return;
                }
                // When this check returns false the tap is dropped without a message.
                if (!Utils.isBackgroundLocation((Activity) v.getContext())) {
                    return;
                }

                if (imageTextView.isSelected()) {
                    imageTextView.setSelected(false);
                    switchSelectMode();
                } else {
                    MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
                    if (mapControl.getCurrentTool() == null || !(mapControl.getCurrentTool() instanceof SketchTool)) {
                        MapzoneApplication.getInstance().getMainMapControl().setCurrentTool(sketchTool);
                    }
                    imageTextView.setSelected(true);
                    switchMode(GNSSSTREAMPOINT);

                    sketchTool.doSubCommand("CommandGPSStreamPoint");

                    //切换点状态时，取消上一个状态
                    if (lastView != null && lastView != imageTextView) {
                        lastView.setSelected(false);
                    }
                    lastView = imageTextView;
                }
            } else if (str.equals(SCREEN_CENTER_POINT)) {//中心落点
                if (imageTextView.isSelected()) {
                    imageTextView.setSelected(false);

                    switchSelectMode();
                } else {
                    MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
                    if (mapControl.getCurrentTool() == null || !(mapControl.getCurrentTool() instanceof SketchTool)) {
                        MapzoneApplication.getInstance().getMainMapControl().setCurrentTool(sketchTool);
                    }
                    // The screen-center mode sends no sub-command; it only marks the sketch as not
                    // ready before the mode switch.
                    sketchTool.setSkecthReady(false);
                    imageTextView.setSelected(true);

                    switchMode(SCREEN_CENTER_POINT);

                    //切换点状态时，取消上一个状态
                    if (lastView != null && lastView.getText() != imageTextView.getText()) {
                        lastView.setSelected(false);
                    }
                    lastView = imageTextView;
                }
            }
        }
    };

    /**
     * One listener instance serves all buttons, which is what lets lastView track the selection
     * across them.
     */
    public MzOnClickListener getOnClickListener() {
        return onClickListener;
    }

    public ZmmMapEditListen(XHMainActivity v, SketchTool sketchTool) {
        this.xhMainActivity = v;
        this.sketchTool = sketchTool;
    }

    /**
     * Only the button's look is reset; lastView, the current map tool and the sketch points are
     * left unchanged.
     */
    public void clear() {
        if (lastView != null) {
            lastView.setSelected(false);
        }
    }

    /**
     * Later taps use the new tool, but the map's current tool is not replaced here.
     */
    public void setSketchTool(SketchTool sketchTool) {
        this.sketchTool = sketchTool;
    }

    /**
     * 切换录入方式 更新图层设置
     */
    private void switchMode(String mode) {
        // Nothing happens when no intent is saved, when it lacks EVENT_EDITOR_TYPE, or when that
        // value is empty; otherwise the mode label and the layer name go to the activity.
        Intent intentFromSharedPreferenceData = MainFunctionDataSharedPreference.getInstance(xhMainActivity).getIntentEventDataFromSharedPreference();
        if (intentFromSharedPreferenceData != null) {
            //获取录入图层名称
            String eventTableName = "";
            if (intentFromSharedPreferenceData.hasExtra("EVENT_EDITOR_TYPE")) {
                eventTableName = intentFromSharedPreferenceData.getStringExtra("EVENT_EDITOR_TYPE");
                if (TextUtils.isEmpty(eventTableName)) {
                    return;
                }
                xhMainActivity.switchEventModeAndUpdateMapLayout(mode, eventTableName);
            } else {
                return;
            }
        }
    }

    private void switchSelectMode() {
        // A sketch with undo history means unfinished geometry, so the user must confirm before
        // the points are cleared.
        if (sketchTool.canUndo()) {
            AlertDialogs.getInstance().showCustomViewDialog(xhMainActivity, Constances.app_name, "当前正在编辑图形，是否放弃本次正在编辑的图形，切换到选择图形？", false, new AlertDialogs.DialogOnClickListener() {
                @Override
                public void onClickListener_try(View view, Dialog dialog) {
                    dialog.dismiss();
                    // Any dialog button other than cancel counts as confirmation.
                    if (view.getId() == R.id.dialog_cancel) {
                        return;
                    }

                    setCurrentSelectTool();
                }
            });
        } else {
            setCurrentSelectTool();
        }
    }

    private void setCurrentSelectTool() {
        // Points are cleared before the tool is swapped, so the unfinished sketch is discarded
        // rather than left on the sketch tool.
        sketchTool.doSubCommand("CommandClearPoints");
        MapzoneApplication.getInstance().getMainMapControl().setCurrentTool(MainPageStateBiz.getInstance().getSelectTool());
        xhMainActivity.execCloseEventLayout();
    }
}

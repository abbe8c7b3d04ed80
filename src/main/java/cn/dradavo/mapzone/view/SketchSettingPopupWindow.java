/*
 * Builds a bottom-anchored settings popup for collection: snapping mode, GNSS minimum time and
 * distance intervals, and an auto-open-detail toggle. The constructor inflates the layout and
 * wires each section, reading stored values from MapzoneConfig so the controls show the saved
 * state. Every change is written back to MapzoneConfig at once; snapping changes also go to the
 * main map's SnapHelper, and interval changes go to the SketchTool passed in. Showing dims the
 * host window to 0.6 alpha and dismissal restores it to 1, so the context must be an Activity.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.ViewUtils;

import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.SnapHelper;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.SnapHelper.SnapType;

/**
 * @Description: 采集设置弹织窗
 */

public class SketchSettingPopupWindow extends PopupWindow {

    private Context context;
    /**
     * Checkbox of the currently selected snap row; set by initSnapSetting during construction, so
     * the click handler always has a previous box to uncheck.
     */
    private CheckBox cbLastChecked;
    private SketchTool currentSketchTool;

    public SketchSettingPopupWindow(Context context, SketchTool currentSketchTool) {
        this.context = context;
        this.currentSketchTool = currentSketchTool;

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(0x66000000));
        // Content is built in the constructor, so all listeners and initial check states exist
        // before show is called.
        setContentView(createPopContentView());
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the dimming applied in show; the cast fails if the popup was created with
                // a non-Activity context.
                ViewUtils.setWindowAlpha(1f, (Activity) context);
            }
        });
    }

    public void show(View anchor) {
        // Dim first so the popup appears over an already darkened window; the dismiss listener
        // sets alpha back to 1.
        ViewUtils.setWindowAlpha(0.6f, (Activity) this.context);
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    protected View createPopContentView() {
        View popView = LayoutInflater.from(context).inflate(R.layout.sketch_setting_pop, null);
        ViewGroup settingPopLayout = (ViewGroup) popView;
        initSnapSetting(settingPopLayout);
        initGNSSSetting(popView);
        initOtherSetting(settingPopLayout);
        return popView;
    }

    /**
     * @method_description: 初始化吸附设置
     */
    private void initSnapSetting(final ViewGroup settingPopLayout) {

        final SnapHelper snapHelper = MapzoneApplication.getInstance().getMainMapControl()
                .getSnapHelper();

        MzOnClickListener clickListener = new MzOnClickListener() {

            @Override
            public void onClick_try(View view) throws Exception {

                // Falls back to no snapping if the clicked id matches none of the three rows.
                SnapType snapType = SnapType.SnapNone;

                switch (view.getId()) {
                    case R.id.sketch_snap_unable:
                        snapType = SnapType.SnapNone;
                        break;
                    case R.id.sketch_snap_vertex:
                        snapType = SnapType.SnapVertex;
                        break;
                    case R.id.sketch_snap_route:
                        snapType = SnapType.SnapRoute;
                        break;
                }

                // Saves the enum ordinal; the restore switch below maps stored 0, 1 and 2 to the
                // none, vertex and route checkboxes, so the ordinal order must match those rows.
                MapzoneConfig.getInstance(context).putInt("snaptype", snapType.ordinal());
                snapHelper.setSnapType(snapType);
                // Clear the old box before marking the new one; clicking the already selected row
                // unchecks and then rechecks the same box.
                cbLastChecked.setChecked(false);

                ViewGroup selectedGroupView = (ViewGroup) view;
                // Each snap row is a ViewGroup whose second child is its checkbox, so the layout
                // must keep that child order.
                cbLastChecked = (CheckBox) selectedGroupView.getChildAt(1);
                cbLastChecked.setChecked(true);
            }
        };

        settingPopLayout.findViewById(R.id.sketch_snap_unable).setOnClickListener(clickListener);
        settingPopLayout.findViewById(R.id.sketch_snap_vertex).setOnClickListener(clickListener);
        settingPopLayout.findViewById(R.id.sketch_snap_route).setOnClickListener(clickListener);

        // 同步吸附设置的选择状态
        int selectId = R.id.sketch_snap_unable_cb;
        // With nothing stored the default 0 selects the no-snapping box; any value outside 0 to 2
        // also leaves that box selected.
        int snaptype = MapzoneConfig.getInstance(context).getIntValue("snaptype", 0);
        switch (snaptype) {
            case 0:
                selectId = R.id.sketch_snap_unable_cb;
                break;
            case 1:
                selectId = R.id.sketch_snap_vertex_cb;
                break;
            case 2:
                selectId = R.id.sketch_snap_route_cb;
                break;
        }

        // Only the checkbox is restored here; the SnapHelper's type is not set from config by this
        // method.
        cbLastChecked = (CheckBox) settingPopLayout.findViewById(selectId);
        cbLastChecked.setChecked(true);
    }

    private void initGNSSSetting(View popView) {

        RelativeLayout settingTime = (RelativeLayout) popView.findViewById(R.id.min_time_label);
        RelativeLayout settingDistance = (RelativeLayout) popView
                .findViewById(R.id.min_distance_label);
        // Both rows share gnssSettingListener, which passes the row's id on as the setting type.
        settingTime.setOnClickListener(gnssSettingListener);
        float minTimeSpace = MapzoneConfig.getInstance(context)
                .getFloatValue("timespace", 0);
        // Index 1 is the value TextView, the same child gnssSettingListener hands to the dialog;
        // an unset value reads as 0 and shows as "0".
        TextView tvTimeShow = (TextView) settingTime.getChildAt(1);
        tvTimeShow.setText(getEditValue(minTimeSpace));

        settingDistance.setOnClickListener(gnssSettingListener);
        float minDistanceSpace = MapzoneConfig.getInstance(context)
                .getFloatValue("distancespace", 0);
        TextView tvDistanceShow = (TextView) settingDistance.getChildAt(1);
        tvDistanceShow.setText(getEditValue(minDistanceSpace));

    }

    /**
     * @param tvShow 显示设置值的控件
     * @param type 触发设置的控件id(R.id.min_time_label为时间间隔，否则为距离间隔)
     */
    private void showGNSSSettingDialog(final TextView tvShow, final int type) {
        // A new edit view is inflated each time, so the dialog never reuses an old field.
        View singleLineEdittext = LayoutInflater.from(context).inflate(
                R.layout.singleline_edittext_layout, null);
        final EditText etValue = (EditText) singleLineEdittext
                .findViewById(R.id.singleline_edittext_et);
        // Number input with a decimal flag but no signed flag.
        etValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etValue.setHint("0");
        TextView tvLable = (TextView) singleLineEdittext.findViewById(R.id.tv_name_lable);
        // Any id other than min_time_label is treated as the distance setting.
        String strlable = (type == R.id.min_time_label) ? "最小时间间隔(s):" : "最小距离间隔(m):";
        tvLable.setText(strlable);

        float linevalue = MapzoneConfig.getInstance(context).getFloatValue(
                type == R.id.min_time_label ? "timespace" : "distancespace", 0);

        // Prefills the stored value, for example 2.5 shows as "2.5" and 0 shows as "0"; the cursor
        // is then moved to the end.
        etValue.setText(getEditValue(linevalue));
        etValue.setSelection(etValue.length());
        AlertDialogs.getInstance();
        AlertDialogs
                .showCustomViewDialog(context, singleLineEdittext, Constances.app_name, new AlertDialogs.DialogOnClickListener() {

                    @Override
                    public void onClickListener_try(View view, Dialog dialog) {

                        String strValue = etValue.getText().toString();
                        if (!TextUtils.isEmpty(strValue)) {
                            // Accepts digits with an optional fraction: "5" and "0.25" pass, while
                            // ".5", "5." and "-1" get a toast and the dialog stays open.
                            if (strValue.matches("^[0-9]+(\\.[0-9]+)?$")) {
                                // The parsed value only drives the label; the tool and config are
                                // set from Float.valueOf on the same string.
                                float floatValue = FileUtils.parseStringToFloat(strValue);
                                tvShow.setText(getEditValue(floatValue));
                                if (type == R.id.min_time_label) {
                                    // Updating the tool as well as config makes the new interval
                                    // apply to the current sketch right away.
                                    currentSketchTool.setMinTimeGpsChange(Float.valueOf(strValue));
                                    MapzoneConfig.getInstance(context).putFloat(
                                            "timespace", Float.valueOf(strValue));
                                } else {
                                    currentSketchTool.setMinDistanceGpsChange(Float.valueOf(strValue));
                                    MapzoneConfig.getInstance(context).putFloat(
                                            "distancespace", Float.valueOf(strValue));
                                }

                                // Dismissed only after valid input is saved; both error branches
                                // keep the dialog open for correction.
                                dialog.dismiss();
                            } else {
                                AlertDialogs.getInstance();
                                AlertDialogs.showShortToast(context, "填写值只能为数字");
                            }
                        } else {
                            AlertDialogs.getInstance();
                            AlertDialogs.showShortToast(context, "填写值不可以为空");
                        }

                    }


                });
    }


    private String getEditValue(float minTimeSpace) {
        // Shows zero as "0" rather than "0.0"; other values use Float's text form, so 3 becomes
        // "3.0". Used for distances as well as times.
        return minTimeSpace == 0 ? "0" : String.valueOf(minTimeSpace);
    }

    private void initOtherSetting(ViewGroup settingPopLayout) {

        // 设置开关状态
        CheckBox cbChecked = (CheckBox) settingPopLayout.findViewById(R.id.sketch_other_autoin_cb);
        boolean enableAutoin = MapzoneConfig.getInstance(context).getBoolean("autointodetail");
        cbChecked.setChecked(enableAutoin);

        // The whole row handles the tap; the checkbox is flipped here and the new state saved.
        settingPopLayout.findViewById(R.id.sketch_other_autoin).setOnClickListener(
                new MzOnClickListener() {

                    @Override
                    public void onClick_try(View view) throws Exception {
                        cbChecked.setChecked(!cbChecked.isChecked());
                        MapzoneConfig.getInstance(context).putBoolean("autointodetail",
                                cbChecked.isChecked());

                    }
                });
    }


    /**
     * As a field initializer this runs before the constructor body, so the listener exists when
     * createPopContentView wires the GNSS rows.
     */
    private MzOnClickListener gnssSettingListener = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) throws Exception {

            ViewGroup parent = (ViewGroup) v;
            // The tapped row's second child is the value label, which the dialog updates after a
            // valid entry.
            TextView showText = (TextView) parent.getChildAt(1);
            showGNSSSettingDialog(showText, v.getId());

        }
    };

}

/*
 * Runs the on-map measuring tool and shows its running length and area in a button bar. On
 * creation it registers with EventBus and posts a tool-close event, then makes a SketchTool the
 * map's current tool in polygon measuring mode. The sketch tool reports back through SkecthEvent:
 * code 9 carries the measured length and area, which are stored and formatted in the chosen units,
 * while codes 0 and 1 toggle the clear button. Unit choices are read from MapzoneConfig and
 * written back when changed in the settings popup. Closing asks for confirmation while the sketch
 * can still be undone, then redraws the map and returns the main page to select state.
 */
package cn.dradavo.mapzone.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.listen.event.ToolCloseEvent;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.view.MeasureSettingPopupWindow;
import cn.dradavo.mapzone.wiget.ButtonBar;

import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.text.NumberFormat;
import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.event.SkecthEvent;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;
import main.cn.dradavo.mapzone.map_controls.gis.tool.toolbase.ITool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeasureFragment extends MzTryFragment {
    private Context context;
    private View parentView;
    private TextView showView;

    private MapControl mapControl;// 地图控件
    private ButtonBar buttonBar;
    private SketchTool sketchTool;// 采集工具


    private double length;// 当前长度

    private double area;// 当前面积

    /**
     * Unit codes are read from and stored to MapzoneConfig under "lengthuint" and "areauint"; they
     * pick the branch in both formatting methods.
     */
    private int areaUnitCode;
    private int lengthUnitCode;
    /**
     * Index of the clear button in the button bar; it stays -1 until initMenuView builds the bar
     * content.
     */
    private int clearPosition = -1;
    private boolean canClear = false;//若要清空的话，只有当进行了测量才允许进行清空
    /**
     * The host sets this through setCloseListen, and closeFragment calls it with a null view.
     */
    private View.OnClickListener closeListen;

    @Override
    public void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        context = getContext();
        // This registration is paired with the unregister in onDestroy_try; without it the
        // SkecthEvent handler below never receives updates.
        EventBus.getDefault().register(this);
        // 发送工具关闭事件
        EventBus.getDefault().post(new ToolCloseEvent(6));

    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.item_measure_area_length, container, false);
        init();
        MZLog.MZStabilityLog("MeasureFragment，测量工具");

        return parentView;
    }

    private void init() {
        // 1为公里，0为米
        lengthUnitCode = MapzoneConfig.getInstance().getIntValue("lengthuint", 0);
        // 2为公顷，1为亩，0为平方米
        areaUnitCode = MapzoneConfig.getInstance().getIntValue("areauint", 0);
        mapControl = MapzoneApplication.getInstance().getMainMapControl();
        sketchTool = new SketchTool("SketchTool", "图形采集");
        initMenuView();
    }

    public void setCloseListen(View.OnClickListener closeListen) {
        this.closeListen = closeListen;
    }

    private void initMenuView() {
        buttonBar = parentView.findViewById(R.id.measure_buttonbar);
        ArrayList<ButtonBar.ButtonContent> bbcs = new ArrayList<>();

        String showMsg = showFormatLengthByUnitCode();
        // The first entry is the text cell that later shows the measurement; initMenuView finds
        // its TextView as the first child of bar child 0.
        bbcs.add(new ButtonBar.ButtonContent(3, showMsg, "", -1, -1));
        bbcs.add(new ButtonBar.ButtonContent(1, "设置", R.drawable.ic_sketch_setting + "", 2, 1, true));
        // The clear button starts disabled because canClear stays false until the first
        // measurement arrives.
        bbcs.add(new ButtonBar.ButtonContent(1, "清除", R.drawable.ic_sketch_delete_pressed + "", 2, 1, canClear));
        // This matches the position of the clear entry in bbcs (text 0, settings 1, clear 2), so
        // reordering that list means changing this value too.
        clearPosition = 2;

        buttonBar.setContent(bbcs, 5);
        ViewGroup group = (ViewGroup) buttonBar.getChildViewAt(0);
        showView = (TextView) group.getChildAt(0);
        showView.setGravity(Gravity.LEFT | Gravity.CENTER);

        buttonBar.setOnBarClickListener(parentListener);
        // 启动采集
        mapControl.setCurrentTool(sketchTool);
        // Measuring starts in polygon mode right away; the line and polygon cases in the bar
        // listener switch modes with the same three calls.
        sketchTool.startMeasurePolygonSketch();
        sketchTool.doSubCommand("CommandFreehandPoint");
    }

    private String showFormatLengthByUnitCode() {
        String showMsg = null;
        // Only codes 0 and 1 produce text, always with a zero value and a leading space; any other
        // code returns null.
        switch (lengthUnitCode) {
            case 0:
                String lengthS = "长度：" + String.format("%s", 0) + " 米";
                showMsg = (" " + lengthS);
                break;
            case 1:
                String lengthF = "长度：" + String.format("%s", 0) + " 公里";
                showMsg = (" " + lengthF);
        }

        return showMsg;
    }

    private ButtonBar.OnBarClickListener parentListener = new ButtonBar.OnBarClickListener() {// 父按钮栏监听器
        @Override
        public void onBarClick(View view, int childPosition) {
            new TryRunMethod(context) {
                @Override
                public void run_try(Context context) throws Exception {
                    setActionInfo("图层相应");
                    String text = ((ButtonBar.ButtonContent) view.getTag()).text;
                    // Buttons are told apart by their label text, so the case strings must match
                    // the labels given in initMenuView.
                    switch (text) {
                        case "线":// 测量线
                            mapControl.setCurrentTool(sketchTool);
                            sketchTool.startMeasureLineSketch();
                            sketchTool.doSubCommand("CommandFreehandPoint");
                            break;
                        case "面":// 测量面
                            mapControl.setCurrentTool(sketchTool);
                            sketchTool.startMeasurePolygonSketch();
                            sketchTool.doSubCommand("CommandFreehandPoint");
                            break;
                        case "清除"://清除当前地图上绘制的图案
                            // Clearing resets the stored values and disables the clear button
                            // again, so the display falls back to the zero-length text until the
                            // next code 9 event.
                            sketchTool.clearGeoPoints();
                            mapControl.getGeoMap().reRedrawUseCache();
                            canClear = false;
                            length = 0;
                            area = 0;
                            String showMsg = showFormatLengthByUnitCode();
                            showView.setText(showMsg);
                            buttonBar.setChlidUnClickable(clearPosition);
                            break;
                        case "设置":// 设置
                            showMoreSetting();
                            break;
                    }
                }
            };
        }

        @Override
        public void onBarClosed() {
            close();
        }
    };

    /***
     * 显示更多设置
     */
    private void showMoreSetting() {

        new TryRunMethod(context) {
            @Override
            public void run_try(Context context) throws Exception {
                setActionInfo("更多设置");
                MeasureSettingPopupWindow popupWindow = new MeasureSettingPopupWindow(
                        getActivity(), parentView,areaUnitCode,lengthUnitCode
                        );
                popupWindow.setOnMItemSelectListener(new MeasureSettingPopupWindow.OnMItemSelectListener() {
                    @Override
                    public void onMItemSelect(int type, int id) {
                        // 0为长度单位，1为面积单位
                        switch (type) {
                            case 0:
                                lengthUnitCode = id;
                                MapzoneConfig.getInstance().putInt("lengthuint", lengthUnitCode);
                                break;
                            case 1:
                                areaUnitCode = id;
                                MapzoneConfig.getInstance().putInt("areauint", areaUnitCode);
                                break;
                        }
                        // The current values are reformatted at once, so the new unit shows
                        // without waiting for the next sketch event.
                        setMeasureAreaAndLength();
                    }
                });
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Index 1 is the settings button in the bar content built by initMenuView.
                        buttonBar.resetChildState(1);// 重置设置按钮的状态
                    }
                });
                popupWindow.show();
            }
        };


    }

    private void setMeasureAreaAndLength() {
        // showView is only set in initMenuView, so a unit change or sketch event that arrives
        // before the view exists is ignored.
        if (showView == null) {
            return;
        }

        // 面积等于0时，只显示长度
        String showMsg = null;

        switch (lengthUnitCode) {
            case 0:
                String lengthS = "长度：";
                lengthS += String.format("%s", FileUtils.doubleToString(length, 2, true));
                lengthS += " 米";
                showMsg = lengthS;
                break;
            case 1:
                String lengthF = "长度：";
                NumberFormat.getInstance().setGroupingUsed(false);
                // The stored length is in metres, so 1234 becomes 1.234 before it is formatted
                // with five decimals for the kilometre display.
                lengthF += String.format("%s", FileUtils.doubleToString(length / 1000, 5, true));
                lengthF += " 公里";
                showMsg = lengthF;
                break;
        }


        // A zero area, including a NaN area that the event handler stored as 0, shows the length
        // line only.
        if (area == 0) {
            showView.setText(showMsg);
            return;
        }

        // 有面积时同时显示面积和长度
        String areaN = null;
        NumberFormat.getInstance().setGroupingUsed(false);
        switch (areaUnitCode) {
            case 0:
                areaN = "面积：";
                areaN += String.format("%s", FileUtils.doubleToString(area, 2, true));
                areaN += " 平方米";

                break;
            case 1:
                areaN = "面积：";
                // Square metres are multiplied by 0.0015 for mu, so an area of 1000 shows as 1.5.
                areaN += String.format("%s", FileUtils.doubleToString(area * 0.0015, 6, true));
                areaN += " 亩";
                break;
            case 2:
                areaN = "面积：";
                // Hectares divide square metres by 10000, so an area of 25000 shows as 2.5.
                areaN += String.format("%s", FileUtils.doubleToString(area / 10000, 6, true));
                areaN += " 公顷";
                break;
        }

        // The area line comes first and the length line second, separated by a newline.
        String mssage = areaN + "\n" + showMsg;
        showView.setText(mssage);


    }


    /**
     * 关闭测量面板
     */
    public void closeMeasureToolFragment() {
        // 重绘地图
        mapControl.getGeoMap().reRedrawUseCache();

        // closeFragment is the separate path that posts the close event and ends map editing.
        MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
    }

    /**
     * 处理工具关闭：发送关闭事件并退出编辑状态
     */
    public void closeFragment() {
        EventBus.getDefault().post(new ToolCloseEvent(7));
        // 量测关闭后退出编辑状态
        MapzoneApplication.getInstance().getMainMapControl().setInEditing(false);

        if (closeListen != null) {
            // The listener receives null in place of a clicked view, so it must not rely on its
            // argument.
            closeListen.onClick(null);
        }
    }

    /**
     * 监听手机返回按键，关闭量算工具
     */
    public boolean onKeyCodeBackEvent() {
        // When the fragment is detached this returns false; otherwise it starts closing and
        // reports the key as handled, even if a confirmation dialog then opens.
        if (getActivity() == null) {
            return false;
        }
        close();
        return true;
    }

    public void close() {
        new TryRunMethod(context) {
            @Override
            public void run_try(Context context) throws Exception {
                // 当有步骤可以走回去的时候，提示用户是否要退出测量
                if (sketchTool.canUndo()) {
                    //询问
                    showDialogBeforeClose();
                } else {
                    closeMeasureToolFragment();
                }
            }
        };
    }

    private void showDialogBeforeClose() {
        AlertDialogs.getInstance();
        AlertDialogs.showCustomViewDialog(context, Constances.app_name, "正在测量中，确定要关闭测量工具吗？", false, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View view, Dialog dialog) {
                dialog.dismiss();
                int id = view.getId();
                // The dialog is dismissed for either button; only a button other than cancel goes
                // on to close the tool.
                if (id == R.id.dialog_cancel) {
                    return;
                }
                closeMeasureToolFragment();
            }
        });
    }

    @Override
    public void onDestroy_try() throws Exception {
        super.onDestroy_try();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SkecthEvent skecthEvent) {
        // Code 0 disables and code 1 enables the clear button; code 9 carries a double array with
        // the length at index 0 and the area at index 1.
        switch (skecthEvent.eventCode) {
            case 0:
                buttonBar.setChlidUnClickable(clearPosition);
                break;
            case 1:
                buttonBar.setChlidClickable(clearPosition);
                break;
            case 9:
                double[] result = (double[]) skecthEvent.eventContent;
                // The first result of a measurement enables clearing; later results skip the
                // button call.
                if (!canClear) {
                    canClear = true;
                    buttonBar.setChlidClickable(clearPosition);
                }
                // NaN values are stored as 0, so a NaN area leads to the length-only display in
                // setMeasureAreaAndLength.
                if (Double.isNaN(result[1])) {
                    area = 0;
                } else {
                    area = result[1];
                }
                if (Double.isNaN(result[0])) {
                    length = 0;
                } else {
                    length = result[0];
                }
                setMeasureAreaAndLength();
                break;
        }
    }

}

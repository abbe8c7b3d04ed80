/*
 * Shows a live status bar above the map: each location fix is formatted into a projected line, a
 * GNSS line and optional altitude, speed, accuracy and satellite items, and the map centre is
 * shown separately in its own coordinate system. Settings come from a key:value string and two
 * SRIDs in MapzoneConfig; the constructor reads them, and closeDialog writes them back when the
 * settings dialog is confirmed. A single click listener serves the bar, the settings dialog, the
 * style picker and the coordinate system choosers. It changes the shared flags, styles and systems
 * that locationChanged and onTransformChanged read on their next call. setLocationService must run
 * before gpsStatusChanged, and showCoordiNateSetting must have built its dialog before closeDialog
 * reads its checkboxes.
 */
package cn.dradavo.mapzone.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.GpsControlActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.gpsstatus.GpsStatusImageView;
import cn.dradavo.mapzone.service.LocationService;
import cn.dradavo.mapzone.wiget.CoordinateSystemChooseDialog;

import com.draderio.mapzone.utils.Utils;
import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * A LinearLayout that casts its context to BaseMainActivity, so it must be created inside that
 * activity. Its text is driven from outside through locationChanged, gpsStatusChanged,
 * onTransformChanged, onResume and setDefaultValues.
 */
public class CoordinateTopView extends LinearLayout {

    /**
     * Static gate checked first in showCoordiNateSetting; while it is false, clicks on the bar or
     * the centre text open no settings dialog. Because it is static, it applies to every instance
     * at once.
     */
    public static boolean isShowDialog = true;

    /**
     * Views inside the settings dialog that show the names of the chosen projected and centre
     * systems. They are looked up again each time that dialog is built and stay null until the
     * first build.
     */
    private ForcedTextView coordinatecontent, centercoordinatecontent;

    /**
     * 已自动定位提示控件、统计按钮
     */
    private TextView alreadyautofix, fl_Statistics_main_activity;

    private GpsStatusImageView imageViewNew;

    private TextView coordinatesetting, screencenter;//坐标值信息控件

    private BaseMainActivity activity;

    private LocationManager mLocationManager;

    private RelativeLayout ib_opengps;// gps开关图标


    /**
     * Which pattern label each target shows in the settings dialog: 1, 2 or 3 selects
     * coordinateStyle1, 2 or 3. The style picker always sets each one together with the matching
     * *CoordinateStyle field, and both are persisted.
     */
    private int selectGPS = 1, selectShadow = 1, selectCenterPoint = 1;

    /**
     * Number format used when building text: 1 is plain decimal degrees, while 2 and 3 go through
     * coordinateStyleChange to minutes or to minutes and seconds. centerPointCoordinateStyle is
     * also set to -1 when the centre system is not geographic, and then onTransformChanged applies
     * none of the three formats.
     */
    private int gpsCoordinateStyle = 1, shadowCoordinateStyle = 1, centerPointCoordinateStyle = 1;

    private RadioButton coordinateStyleRB1, coordinateStyleRB2, coordinateStyleRB3;

    private TextView gpsstyleib, shadowstyleib, centerpointstyleib;

    /**
     * The style picker built by showCoordinateStyle; the click listener dismisses it as soon as a
     * style row is chosen.
     */
    private android.app.AlertDialog dialog, dialog1;

    /**
     * Which target the style picker edits: GNSS, CURRENTPROJECT or CENTERPOINT. The listener sets
     * it just before calling showCoordinateStyle, so both the preselected radio button and the
     * field written on a choice follow it.
     */
    private String coordinateMode = "GNSS";

    /**
     * Which items the status text includes: GNSS line, projected line, altitude, accuracy, centre,
     * satellites and speed. By default only the projected line is on. Row clicks in the settings
     * dialog change them, and closeDialog saves them.
     */
    private boolean isshowgps = false, isshowtouying = true, isshowgaocheng = false,
            isshowjingdu = false, isshowcenter = false, isshowsatellite = false, isshowsudu = false;

    /**
     * 坐标系是否为地理坐标系、是否基于WGS84
     */
    private boolean isXY, isPM;

    private LinearLayout showsettingtycoorstyle, showsettingcpcoorstyle;

    private CheckBox showgps, showtouying, showgaocheng, showjingdu, showcenter, showsatellite, showsudu;

    /**
     * How the projected line is produced. Style 1 projects the WGS84 fix into
     * shadowcoordinateSystem and prints X,Y. Styles 2 and 3 print the fix's own longitude and
     * latitude in shadowCoordinateStyle. The value is 2 whenever baseOnWGS84 is true; otherwise it
     * is 1 for a non-geographic system and 3 for a geographic one.
     */
    private int shadowstyle = 1;

    /**
     * 是否预览状态栏样式， 里面数字填充
     */
    private boolean showgpspreview = false, showtouyingpreview = false, showgaochengpreview = false,
            showjingdupreview = false, showsatellitepreview = false, showsudupreview = false,
            showcenterpoint = false;


    /**
     * defaultValue is also compared by onProviderEnabled to decide whether the bar still shows the
     * GNSS-off message.
     */
    private String coordinateStyle1 = "DD.DDDDDDD°", coordinateStyle2 = "DD°MM.MMMMM′", coordinateStyle3 = "DD°MM′SS.SSSS″", defaultValue = "未开启定位，请打开GNSS";

    /**
     * 屏幕尺寸，用于决定状态栏信息的排列方式
     */
    private DisplayMetrics displayMetrics;

    public CoordinateTopView(Context context) {
        this( context, null, 0);
    }

    public CoordinateTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoordinateTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The cast throws ClassCastException for any context that is not a BaseMainActivity;
        // activity is later used for runOnUiThread and system services.
        this.activity = (BaseMainActivity) context;
        // Saved settings are parsed before initView, so the flags and styles hold their restored
        // values before any fix or click can read them.
        analysisTopViewShardPreferenseSetting();
        initView();

        displayMetrics = new DisplayMetrics();
        // Measured only here, so later rotations do not update the width used for layout choices.
        activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    private boolean isLandscape(Context context) {
        // Any orientation other than landscape, including an undefined one, yields false.
        boolean isLandscape = false;
        switch (context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                isLandscape = true;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                isLandscape = false;
                break;
        }
        return isLandscape;
    }

    private void initView() {
        // Passing this as the root attaches the layout's children directly to this LinearLayout,
        // so the lookups below search this view's own tree.
        View view = View.inflate(getContext(), R.layout.view_maincoordinatetop, this);
        imageViewNew = (GpsStatusImageView) view.findViewById(R.id.gpsImage);
        ib_opengps = (RelativeLayout) view.findViewById(R.id.ib_opengps);

        coordinatesetting = (TextView) view.findViewById(R.id.coordinatesetting);
        screencenter = (TextView) view.findViewById(R.id.screencenter);
        alreadyautofix = (TextView) view.findViewById(R.id.alreadyautofix);
        fl_Statistics_main_activity = (TextView) view.findViewById(R.id.fl_Statistics_main_activity);
        // The two text views and the GPS icon share coordinateStyleSelect, which tells clicks
        // apart by view id.
        coordinatesetting.setOnClickListener(coordinateStyleSelect);
        screencenter.setOnClickListener(coordinateStyleSelect);
        ib_opengps.setOnClickListener(coordinateStyleSelect);
        view.findViewById(R.id.fl_menu_main_activity).setOnClickListener(menuListen);
        // The map control is taken from the application singleton at inflation time.
        mainMapControl = MapzoneApplication.getInstance().getMainMapControl();

        // 统计按钮
        if (APPConfiguration.MainPager.isShowStatisticsButton) {
            // 如果配置了显示统计按钮
            fl_Statistics_main_activity.setVisibility(View.VISIBLE);
            // 如果设置了监听，设置监听。
            if (null != APPConfiguration.MainPager.statisticsButtonListener) {
                fl_Statistics_main_activity.setOnClickListener(APPConfiguration.MainPager.statisticsButtonListener);
            }
        } else {
            // 隐藏
            fl_Statistics_main_activity.setVisibility(View.GONE);
        }

    }

    public android.app.AlertDialog alertDialog;

    private LinearLayout shadowcoordinatell, shadowstylell, centerpointstylell;

    /**
     * 设置状态栏显示哪些项
     */
    private void showCoordiNateSetting() {

        // With the static gate off, nothing is built, and the checkbox fields keep whatever an
        // earlier dialog left in them.
        if (!isShowDialog) { return; }

        // Each opening inflates a fresh layout and reassigns the fields for its checkboxes, labels
        // and rows. closeDialog and the listener therefore always act on the most recently built
        // dialog.
        View view = View.inflate(getContext(), R.layout.coordinatesetting, null);
        LinearLayout gpsll = (LinearLayout) view.findViewById(R.id.showsettinggpscheckbox);
        showsettingtycoorstyle = (LinearLayout) view.findViewById(R.id.showsettingtycoorstyle);
        showsettingcpcoorstyle = (LinearLayout) view.findViewById(R.id.showsettingcpcoorstyle);
        shadowcoordinatell = (LinearLayout) view.findViewById(R.id.shadowcoordinatell);
        LinearLayout centerpoint = (LinearLayout) view.findViewById(R.id.currentscreencenter);
        LinearLayout gc = (LinearLayout) view.findViewById(R.id.gaocheng);
        LinearLayout jd = (LinearLayout) view.findViewById(R.id.jingdu);
        LinearLayout ws = (LinearLayout) view.findViewById(R.id.satellite);
        LinearLayout scs = (LinearLayout) view.findViewById(R.id.sudu);
        coordinatecontent = (ForcedTextView) view.findViewById(R.id.coordinatecontent);
        centercoordinatecontent = (ForcedTextView) view.findViewById(R.id.centercoordinatecontent);
        ImageView imageShadow = (ImageView) view.findViewById(R.id.showsettingshadowimageview);
        ImageView imageCenterPoint = (ImageView) view.findViewById(R.id.showsettingcenterpointimageview);
        TextView projectMapName = (TextView) view.findViewById(R.id.showsettingprojectmaptv);

        projectMapName.setOnClickListener(coordinateStyleSelect);
        // The project's original system is shown only when the map has one; the listener's
        // project-name branch applies that same system to both targets.
        CoordinateSystem coordinateSystem = MapzoneApplication.getInstance().getGeoMap().getOriginCoordinateSystem();
        if (coordinateSystem != null) {
            projectMapName.setVisibility(VISIBLE);
            projectMapName.setText("当前工程坐标系: \n" + coordinateSystem.getName());
        } else {
            projectMapName.setVisibility(GONE);
        }

        gpsll.setOnClickListener(coordinateStyleSelect);
        shadowcoordinatell.setOnClickListener(coordinateStyleSelect);
        centerpoint.setOnClickListener(coordinateStyleSelect);

        gc.setOnClickListener(coordinateStyleSelect);
        jd.setOnClickListener(coordinateStyleSelect);
        ws.setOnClickListener(coordinateStyleSelect);
        scs.setOnClickListener(coordinateStyleSelect);
        coordinatecontent.setOnClickListener(coordinateStyleSelect);
        centercoordinatecontent.setOnClickListener(coordinateStyleSelect);
        imageShadow.setOnClickListener(coordinateStyleSelect);
        imageCenterPoint.setOnClickListener(coordinateStyleSelect);
        showgps = (CheckBox) view.findViewById(R.id.isshowgps);
        showtouying = (CheckBox) view.findViewById(R.id.isshowtouying);
        shadowstylell = (LinearLayout) view.findViewById(R.id.shadowstylell);
        centerpointstylell = (LinearLayout) view.findViewById(R.id.centerpointstylell);

        //默认显示为当前地图坐标系
        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
        // The projected system is resolved in this order: the one restored from MapzoneConfig,
        // then the map's system, then the first feature layer's system. The centre system falls
        // back to the projected system if it is still unset.
        coordinatecontent.setVisibility(VISIBLE);
        if (shadowcoordinateSystem == null) {
            // 投影当前地图坐标系
            shadowcoordinateSystem = mapControl.getGeoMap().getCoordinateSystem();
            // 地图无坐标系时取第一个图层的坐标系
            if (shadowcoordinateSystem == null) {
                // With no map system and no feature layers, both systems stay null and the name
                // views keep their layout defaults.
                if (mapControl.getGeoMap().getFeatureLayers() != null && !mapControl.getGeoMap().getFeatureLayers().isEmpty()) {
                    shadowcoordinateSystem = mapControl.getGeoMap().getFeatureLayers().get(0).getCoordinateSystem();
                    coordinatecontent.setText(shadowcoordinateSystem.getName());
                    if (centerPointCoordinateSystem == null) centerPointCoordinateSystem = shadowcoordinateSystem;
                    centercoordinatecontent.setText(centerPointCoordinateSystem.getName());
                    isXY = shadowcoordinateSystem.isGeographicCoordinateSystem();
                }
            } else {
                if (centerPointCoordinateSystem == null) centerPointCoordinateSystem = shadowcoordinateSystem;
                coordinatecontent.setVisibility(VISIBLE);
                coordinatecontent.setText(shadowcoordinateSystem.getName());
                centercoordinatecontent.setText(centerPointCoordinateSystem.getName());
                isXY = shadowcoordinateSystem.isGeographicCoordinateSystem();
                isPM = shadowcoordinateSystem.baseOnWGS84();
            }
        } else {
            if (centerPointCoordinateSystem == null) centerPointCoordinateSystem = shadowcoordinateSystem;
            coordinatecontent.setText(shadowcoordinateSystem.getName());
            centercoordinatecontent.setText(centerPointCoordinateSystem.getName());
            isXY = shadowcoordinateSystem.isGeographicCoordinateSystem();
            isPM = shadowcoordinateSystem.baseOnWGS84();
        }

        // The three checks run in this order, so a system for which baseOnWGS84 is true ends at
        // style 2 even when it is not geographic. Example: a geographic system that is not
        // WGS84-based gives isXY true and isPM false, reaches the last block and lands on style 3
        // with its format row visible.
        if (!isXY) {
            shadowcoordinatell.setVisibility(View.VISIBLE);
            shadowstyle = 1;
        }
        if (isPM) {
            shadowcoordinatell.setVisibility(View.VISIBLE);
            // A WGS84-based system greys out the projected row and stops it from being clicked, so
            // its checkbox can't be toggled here.
            showtouying.setClickable(false);
            shadowcoordinatell.setClickable(false);
            shadowcoordinatell.setBackgroundColor(Color.GRAY);
            shadowstyle = 2;
            showsettingtycoorstyle.setVisibility(View.INVISIBLE);
        }
        if (isXY && !isPM) {
            shadowcoordinatell.setVisibility(View.VISIBLE);
            shadowstylell.setVisibility(View.VISIBLE);
            shadowstyle = 3;
            showsettingtycoorstyle.setVisibility(View.VISIBLE);
        }

        // A projected centre system hides the format row and marks the style as -1; closeDialog
        // turns -1 back into 1 before formatting.
        if (centerPointCoordinateSystem != null) {
            if (centerPointCoordinateSystem.isGeographicCoordinateSystem()) {
                showsettingcpcoorstyle.setVisibility(View.VISIBLE);
            } else {
                showsettingcpcoorstyle.setVisibility(View.INVISIBLE);
                centerPointCoordinateStyle = -1;
            }
        }

        showgaocheng = (CheckBox) view.findViewById(R.id.isshowgaocheng);
        showjingdu = (CheckBox) view.findViewById(R.id.isshowjingdu);
        showsatellite = (CheckBox) view.findViewById(R.id.isshowsatellite);
        showsudu = (CheckBox) view.findViewById(R.id.isshowsudu);
        showcenter = (CheckBox) view.findViewById(R.id.isshowcenter);
        LinearLayout scc = (LinearLayout) view.findViewById(R.id.centerpointcheckbox);
        scc.setOnClickListener(coordinateStyleSelect);
        // The checkboxes only mirror the flags here. Later changes come from row clicks in the
        // listener, which toggle the box and the flag together.
        if (isshowgps) {
            showgps.setChecked(true);
        }
        if (isshowtouying) {
            showtouying.setChecked(true);
        }
        if (isshowgaocheng) {
            showgaocheng.setChecked(true);
        }
        if (isshowjingdu) {
            showjingdu.setChecked(true);
        }
        if (isshowcenter) {
            showcenter.setChecked(true);
        }
        if (isshowsatellite) {
            showsatellite.setChecked(true);
        }
        if (isshowsudu) {
            showsudu.setChecked(true);
        }

        gpsstyleib = (TextView) view.findViewById(R.id.gpsstyleib);
        ImageView isshowgpsstyle = (ImageView) view.findViewById(R.id.showsettinggpsmageview);
        shadowstyleib = (TextView) view.findViewById(R.id.shadowstyleib);
        ImageView showsettingtouying = (ImageView) view.findViewById(R.id.showsettingtouyingmageview);
        gpsstyleib.setOnClickListener(coordinateStyleSelect);
        isshowgpsstyle.setOnClickListener(coordinateStyleSelect);
        // Labels follow the select* fields; a value outside 1 to 3 leaves the label's layout text.
        if (selectGPS == 1) {
            gpsstyleib.setText(coordinateStyle1);
        } else if (selectGPS == 2) {
            gpsstyleib.setText(coordinateStyle2);
        } else if (selectGPS == 3) {
            gpsstyleib.setText(coordinateStyle3);
        }
        if (selectShadow == 1) {
            shadowstyleib.setText(coordinateStyle1);
        } else if (selectShadow == 2) {
            shadowstyleib.setText(coordinateStyle2);
        } else if (selectShadow == 3) {
            shadowstyleib.setText(coordinateStyle3);
        }
        shadowstyleib.setOnClickListener(coordinateStyleSelect);
        showsettingtouying.setOnClickListener(coordinateStyleSelect);

        centerpointstyleib = (TextView) view.findViewById(R.id.centerpointstyleib);
        ImageView showsettingcentermmageview = (ImageView) view.findViewById(R.id.showsettingcentermageview);
        showsettingcentermmageview.setOnClickListener(coordinateStyleSelect);
        centerpointstyleib.setOnClickListener(coordinateStyleSelect);
        if (selectCenterPoint == 1) {
            centerpointstyleib.setText(coordinateStyle1);
        } else if (selectCenterPoint == 2) {
            centerpointstyleib.setText(coordinateStyle2);
        } else if (selectCenterPoint == 3) {
            centerpointstyleib.setText(coordinateStyle3);
        }

        AlertDialogs.DialogOnClickListener dialogLeftClick = new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View view, Dialog dialog) {
                closeDialog();
            }
        };
        // The button labelled 取消 is registered as positive with no listener, so it only dismisses.
        // The one labelled 确定 is registered as negative and calls closeDialog, which is the only
        // path that saves the settings.
        alertDialog = new android.app.AlertDialog.Builder(getContext()).setTitle("实时信息显示设置").setView(view).setCancelable(true)
                .setPositiveButton("取消", null).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        closeDialog();
                    }
                }).create();
        alertDialog.show();

    }

    /**
     * 关闭设置对话框，应用并保存设置
     */
    private void closeDialog() {
        // At least one coordinate line stays on: if both the GNSS and projected boxes are
        // unchecked, GNSS is switched back on.
        if (!showgps.isChecked() && !showtouying.isChecked()) {
            isshowgps = true;
        }
        // Previews last only while the dialog is open; clearing them makes the next fix and centre
        // update show real numbers.
        showgpspreview = false;
        showtouyingpreview = false;
        showgaochengpreview = false;
        showjingdupreview = false;
        showsatellitepreview = false;
        showsudupreview = false;
        showcenterpoint = false;
        if (showcenter.isChecked()) {
            isshowcenter = true;
            screencenter.setVisibility(View.VISIBLE);
            // This is null when there is no main map control, or when the centre formats as
            // infinity or as NAN; in that case the method returns at this point.
            String[] xy = getAndSetScreenCenter();
            if (xy == null) return;
            if (xy.length == 2) {
                String s1 = xy[0];
                String s2 = xy[1];
                if (isshowcenter) {
                    // A projected centre system is marked -1 and is formatted here as decimal
                    // style 1.
                    if (centerPointCoordinateStyle == -1) {
                        centerPointCoordinateStyle = 1;
                    }
                    if (centerPointCoordinateStyle == 1) {
                        if (showcenterpoint) {
                            s2 = "000.0000000";
                            s1 = "00.0000000";
                        } else {
                            // ".#######" keeps up to seven fraction digits and drops trailing
                            // zeros, so 31.2300000 becomes 31.23, and a value below one loses its
                            // leading zero, as in .5.
                            DecimalFormat df = new DecimalFormat(".#######");
                            s2 = df.format(Double.parseDouble(s2));
                            s1 = df.format(Double.parseDouble(s1));
                        }
                    } else if (centerPointCoordinateStyle == 2) {
                        if (showcenterpoint) {
                            s2 = "000°00.00000′";
                            s1 = "00°00.00000′";
                        } else {
                            s2 = coordinateStyleChange(s2, 2);
                            s1 = coordinateStyleChange(s1, 2);
                        }
                    } else if (centerPointCoordinateStyle == 3) {
                        if (showcenterpoint) {
                            s2 = "000°00′00.0000″";
                            s1 = "00°00′00.0000″";
                        } else {
                            s2 = coordinateStyleChange(s2, 3);
                            s1 = coordinateStyleChange(s1, 3);
                        }
                    }
                }
                // For a projected centre system the values are rounded again to two decimals, so
                // 500123.4567 becomes 500123.46.
                if (!centerPointCoordinateSystem.isGeographicCoordinateSystem()) {
                    DecimalFormat df = new DecimalFormat(".##");
                    s2 = df.format(Double.parseDouble(s2));
                    s1 = df.format(Double.parseDouble(s1));
                }
                // s1 is the centre's X (or longitude) and s2 its Y (or latitude), in the order
                // getAndSetScreenCenter returned them.
                screencenter.setText("中  心 : " + s1 + "," + s2);
                screencenter.setVisibility(View.VISIBLE);
            }
        } else {
            isshowcenter = false;
            screencenter.setVisibility(View.GONE);
        }
        alertDialog.dismiss();
        // Stored as key:value pairs joined by ';', which analysisTopViewShardPreferenseSetting
        // splits back. Any key added here needs a matching branch there, and no value may contain
        // ':' or ';'.
        MapzoneConfig.getInstance().putString(
                "TOPCOORDINATESETTING",
                "selectGPS:" + selectGPS + ";selectShadow:" + selectShadow + ";selectCenterPoint:" + selectCenterPoint
                        + ";gpsCoordinateStyle:" + gpsCoordinateStyle + ";shadowCoordinateStyle:"
                        + shadowCoordinateStyle + ";centerPointCoordinateStyle:" + centerPointCoordinateStyle
                        + ";isshowgps:" + isshowgps + ";isshowtouying:" + isshowtouying + ";isshowgaocheng:" + isshowgaocheng + ";isshowjingdu:"
                        + isshowjingdu + ";isshowcenter:" + isshowcenter + ";isshowsatellite:" + isshowsatellite
                        + ";isshowsudu:" + isshowsudu + ";shadowstyle:" + shadowstyle);

        // 坐标系
        if (shadowcoordinateSystem != null) {
            // Systems are stored by SRID and rebuilt with CoordinateSystem.create when the next
            // instance is constructed.
            MapzoneConfig.getInstance().putInt("TOPCOORDINATSHADOWSYSTEM", shadowcoordinateSystem.getSrid());
        }
        if (centerPointCoordinateSystem != null) {
            MapzoneConfig.getInstance().putInt("TOPCOORDINATCENTERSYSTEM", centerPointCoordinateSystem.getSrid());
        }
    }

    //解析上一次topview配置
    private void analysisTopViewShardPreferenseSetting() {
        // An absent or empty string leaves every field at its declared default.
        String value = MapzoneConfig.getInstance().getString("TOPCOORDINATESETTING");
        if (!TextUtils.isEmpty(value)) {
            String split[] = value.split(";");
            for (int i = 0; i < split.length; i++) {
                // Every entry must have the form key:value; an entry without ':' has no second
                // element and throws. A non-numeric integer value throws NumberFormatException.
                // Either exception leaves the constructor.
                String split1[] = split[i].split(":");
                String key = split1[0];
                String entryValue = split1[1];
                // Keys with no branch are ignored, and Boolean.parseBoolean yields false for any
                // text other than true, ignoring case.
                if (key.equals("selectGPS")) {
                    selectGPS = Integer.parseInt(entryValue);
                } else if (key.equals("selectShadow")) {
                    selectShadow = Integer.parseInt(entryValue);
                } else if (key.equals("selectCenterPoint")) {
                    selectCenterPoint = Integer.parseInt(entryValue);
                } else if (key.equals("gpsCoordinateStyle")) {
                    gpsCoordinateStyle = Integer.parseInt(entryValue);
                } else if (key.equals("shadowCoordinateStyle")) {
                    shadowCoordinateStyle = Integer.parseInt(entryValue);
                } else if (key.equals("centerPointCoordinateStyle")) {
                    centerPointCoordinateStyle = Integer.parseInt(entryValue);
                } else if (key.equals("isshowgps")) {
                    isshowgps = Boolean.parseBoolean(entryValue);
                } else if (key.equals("isshowtouying")) {
                    isshowtouying = Boolean.parseBoolean(entryValue);
                }

                else if (key.equals("isshowgaocheng")) {
                    isshowgaocheng = Boolean.parseBoolean(entryValue);
                } else if (key.equals("isshowjingdu")) {
                    isshowjingdu = Boolean.parseBoolean(entryValue);
                } else if (key.equals("isshowcenter")) {
                    isshowcenter = Boolean.parseBoolean(entryValue);
                } else if (key.equals("isshowsatellite")) {
                    isshowsatellite = Boolean.parseBoolean(entryValue);
                } else if (key.equals("isshowsudu")) {
                    isshowsudu = Boolean.parseBoolean(entryValue);
                }

                else if (key.equals("shadowstyle")) {
                    shadowstyle = Integer.parseInt(entryValue);
                }
            }
        }
        // 各自坐标系
        int sourceId = MapzoneConfig.getInstance().getIntValue("TOPCOORDINATSHADOWSYSTEM", 0);
        if (sourceId != 0) shadowcoordinateSystem = CoordinateSystem.create(sourceId);

        sourceId = MapzoneConfig.getInstance().getIntValue("TOPCOORDINATCENTERSYSTEM", 0);
        if (sourceId != 0) centerPointCoordinateSystem = CoordinateSystem.create(sourceId);
    }

    /**
     * Takes a decimal-degree string that contains a '.', keeps its integer part as degrees and
     * turns its fraction into minutes (style 2) or into minutes and seconds (style 3); any other
     * style returns an empty string. The sign stays on the integer part only, so "-116.5625" in
     * style 2 gives "-116°33.75′".
     */
    public static String coordinateStyleChange(String gpssc, int coordinateStyle) {
        if (coordinateStyle == 2) {
            DecimalFormat df = new DecimalFormat(".#####");
            // Style 2 example: "116.5625" splits into 116 and 0.5625; 60 × 0.5625 = 33.75, and
            // ".#####" prints it as 33.75, giving "116°33.75′".
            double sc = Double.parseDouble("0." + gpssc.split("\\.")[1]);
            String coordinateStyleChange = gpssc.split("\\.")[0] + "°" + df.format(60 * sc) + "′";
            return coordinateStyleChange;
        } else if (coordinateStyle == 3) {
            // Style 3 example: "116.5625" gives scc = 33.75. Its text splits into 33 minutes and a
            // 0.75 fraction, and 60 × 0.75 = 45.0 prints as 45 under ".####", giving "116°33′45″".
            // The input must contain a '.', or index 1 of the split is missing and the call
            // throws.
            double scc = 60 * Double.parseDouble("0." + gpssc.split("\\.")[1]);
            DecimalFormat df = new DecimalFormat(".####");
            double sc = 60 * Double.parseDouble("0." + ("" + scc).split("\\.")[1]);
            String coordinateStyleChange = gpssc.split("\\.")[0] + "°" + ("" + scc).split("\\.")[0] + "′"
                    + df.format(sc) + "″";
            return coordinateStyleChange;
        } else {
            return "";
        }
    }


    //参考系
    private CoordinateSystem shadowcoordinateSystem;

    //中心点坐标系
    private CoordinateSystem centerPointCoordinateSystem;


    /**
     * 显示选择坐标的样式
     */
    private void showCoordinateStyle() {
        // Builds a new picker each time; its dialog field is what the style-row branches of the
        // listener dismiss.
        View view = View.inflate(getContext(), R.layout.coordinatestyleselect, null);
        dialog = new android.app.AlertDialog.Builder(getContext()).setTitle(Constances.app_name).setView(view).create();
        dialog.show();
        RelativeLayout style1 = (RelativeLayout) view.findViewById(R.id.coordinatestyle1);
        RelativeLayout style2 = (RelativeLayout) view.findViewById(R.id.coordinatestyle2);
        RelativeLayout style3 = (RelativeLayout) view.findViewById(R.id.coordinatestyle3);
        coordinateStyleRB1 = (RadioButton) view.findViewById(R.id.style1);
        coordinateStyleRB2 = (RadioButton) view.findViewById(R.id.style2);
        coordinateStyleRB3 = (RadioButton) view.findViewById(R.id.style3);
        // The preselected radio button comes from the select* field of the target named by
        // coordinateMode.
        if (coordinateMode.equals("GNSS")) {
            if (selectGPS == 1) {
                coordinateStyleRB1.setChecked(true);
            } else if (selectGPS == 2) {
                coordinateStyleRB2.setChecked(true);
            } else if (selectGPS == 3) {
                coordinateStyleRB3.setChecked(true);
            }
        } else if (coordinateMode.equals("CURRENTPROJECT")) {
            if (selectShadow == 1) {
                coordinateStyleRB1.setChecked(true);
            } else if (selectShadow == 2) {
                coordinateStyleRB2.setChecked(true);
            } else if (selectShadow == 3) {
                coordinateStyleRB3.setChecked(true);
            }
        } else if (coordinateMode.equals("CENTERPOINT")) {
            if (selectCenterPoint == 1) {
                coordinateStyleRB1.setChecked(true);
            } else if (selectCenterPoint == 2) {
                coordinateStyleRB2.setChecked(true);
            } else if (selectCenterPoint == 3) {
                coordinateStyleRB3.setChecked(true);
            }
        }
        // Choices are taken from clicks on the whole rows, which the listener turns into radio
        // states and style fields.
        style1.setOnClickListener(coordinateStyleSelect);
        style2.setOnClickListener(coordinateStyleSelect);
        style3.setOnClickListener(coordinateStyleSelect);
    }

    private MapControl mainMapControl;

    public void setLocationService(LocationService locationService) {
        // The satellite icon is bound to the service's GPS provider. The service is kept for
        // gpsStatusChanged, which reads its GPS status, so this must be called before the first
        // status event.
        imageViewNew.initLocation((GpsLocationProvider) locationService.getGpsLocationProvider());

        this.locationService = locationService;
    }

    private LocationService locationService;

    private LocationService getBoundService() {
        return locationService;
    }

    /**
     * Rebuilt on every fix and then read by the UI-thread runnable at the end of
     * coordinatesetGetDateAndShow.
     */
    private String gpsCoordinateContent = "";

    /**
     * Builds the whole status text for one fix. First comes the projected line, then a width test
     * that picks a one-line or stacked layout. Then comes the GNSS line, converted into the map's
     * geographic system, followed by altitude, speed, accuracy and satellites as the flags allow.
     * A null location leaves the bar unchanged.
     */
    private void coordinatesetGetDateAndShow(Location location, GeoMap geoMap) {
        if (location == null) {
            return;
        }
        DecimalFormat altitudeDF = new DecimalFormat("#.00");
        // "#.000000" always prints six fraction digits, so a longitude of 116.4 becomes 116.400000
        // before it is reparsed below.
        DecimalFormat longLatDF = new DecimalFormat("#.000000");
        DecimalFormat accuracyDF2 = new DecimalFormat("0.00");
        String longitude = longLatDF.format(location.getLongitude());
        String latitude = longLatDF.format(location.getLatitude());
        String altitude = altitudeDF.format(location.getAltitude());

        /***********************        绘制投影(X,Y)坐标       *************************/
        // each fix builds the text anew (without the projection item it starts empty)
        gpsCoordinateContent = "";

        if (isshowtouying) {
            // sx holds the longitude and sy the latitude, which is the X,Y order used for the
            // WGS84 point.
            String sx = longLatDF.format(location.getLongitude());
            String sy = longLatDF.format(location.getLatitude());

            // 投影坐标系，转换后显示(X,Y)
            if (shadowstyle == 1) {
                if (showtouyingpreview) {
                    gpsCoordinateContent = "投  影 : 00000000.00,0000000.00";
                } else {

                    // A projected style with no restored or chosen system defaults to the map's
                    // system.
                    if (shadowcoordinateSystem == null) {
                        shadowcoordinateSystem = geoMap.getCoordinateSystem();
                    }

                    // The fix is wrapped as a WGS84 point and projected into the target point,
                    // whose X and Y are read after projectPoint returns.
                    GeoPoint gpsPoint = new GeoPoint(CoordinateSystem.createWGS84(), Double.parseDouble(sx),
                            Double.parseDouble(sy));
                    GeoPoint toPoint = new GeoPoint(shadowcoordinateSystem, 0, 0);
                    // Two decimals suit metric X,Y values, and seven fraction digits are used when
                    // the target turns out to be geographic.
                    DecimalFormat df = new DecimalFormat(".##");
                    if (shadowcoordinateSystem.isGeographicCoordinateSystem()) {
                        df = new DecimalFormat(".#######");
                    }

                    CoordinateSystem.projectPoint(gpsPoint, toPoint);
                    gpsCoordinateContent = "投  影 : " + df.format(toPoint.getX()) + "," + df.format(toPoint.getY());

                }
            }

            // 投影至--大地坐标系时，按照大地坐标系的样式去显示
            if (shadowstyle == 3 || shadowstyle == 2) {
                // Styles 2 and 3 show the fix's WGS84 values directly, without projecting them, in
                // the chosen degree format.
                if (shadowCoordinateStyle == 1) {
                    if (showtouyingpreview) {
                        sy = "000.0000000";
                        sx = "00.0000000";
                    } else {
                        DecimalFormat df = new DecimalFormat(".#######");
                        sy = df.format(Double.parseDouble(sy));
                        sx = df.format(Double.parseDouble(sx));
                    }
                } else if (shadowCoordinateStyle == 2) {
                    if (showtouyingpreview) {
                        sx = "00°00.00000′";
                        sy = "000°00.00000′";
                    } else {
                        sy = coordinateStyleChange(sy, 2);
                        sx = coordinateStyleChange(sx, 2);
                    }
                } else if (shadowCoordinateStyle == 3) {
                    if (showtouyingpreview) {
                        sx = "00°00′00.0000″";
                        sy = "000°00′00.0000″";
                    } else {
                        sy = coordinateStyleChange(sy, 3);
                        sx = coordinateStyleChange(sx, 3);
                    }
                }

                gpsCoordinateContent = "投  影 : " + sx + "," + sy;
            }
        }

        // A throwaway 12sp TextView measures the projected line alone. measure(0, 0) passes
        // unspecified specs, so the result is the line's natural one-line width.
        TextView textView = new TextView(activity);
        textView.setTextSize(12);
        textView.setText(gpsCoordinateContent);
        textView.measure(0, 0);
        int width = textView.getMeasuredWidth();

        //屏幕宽度足够时，各项信息在同一行排列
        if (displayMetrics.widthPixels > width * 3) {
            // The GNSS values are converted from WGS84 into the map's geographic system, or into
            // the geographic system behind a projected map. When that is null, the raw WGS84
            // strings stay.
            CoordinateSystem currentGeoCoordinateSystemMap = MapzoneApplication.getInstance().getGeoMap()
                    .getCoordinateSystem();
            CoordinateSystem destCoordinateSystem = CoordinateSystem.createWGS84();

            if (!currentGeoCoordinateSystemMap.isGeographicCoordinateSystem()) {
                currentGeoCoordinateSystemMap = currentGeoCoordinateSystemMap.getGeographicCoordinateSystem();
            }

            if (currentGeoCoordinateSystemMap != null) {
                GeoPoint gpsPoint = new GeoPoint(destCoordinateSystem, Double.parseDouble(longitude),
                        Double.parseDouble(latitude));
                GeoPoint toPoint = new GeoPoint(currentGeoCoordinateSystemMap, 0, 0);
                CoordinateSystem.projectPoint(gpsPoint, toPoint);
                // String.valueOf gives the full-precision double text, which the style branches
                // below round or split.
                longitude = String.valueOf(toPoint.getX());
                latitude = String.valueOf(toPoint.getY());
            }
            if (gpsCoordinateStyle == 1) {
                if (showgpspreview) {
                    latitude = "000.0000000";
                    longitude = "00.0000000";
                } else {
                    DecimalFormat df = new DecimalFormat(".#######");
                    latitude = df.format(Double.parseDouble(latitude));
                    longitude = df.format(Double.parseDouble(longitude));
                }
            } else if (gpsCoordinateStyle == 2) {
                if (showgpspreview) {
                    longitude = "00°00.00000′";
                    latitude = "000°00.00000′";
                } else {
                    latitude = coordinateStyleChange(latitude, 2);
                    longitude = coordinateStyleChange(longitude, 2);
                }
            } else if (gpsCoordinateStyle == 3) {
                if (showgpspreview) {
                    longitude = "00°00′00.0000″";
                    latitude = "000°00′00.0000″";
                } else {
                    latitude = coordinateStyleChange(latitude, 3);
                    longitude = coordinateStyleChange(longitude, 3);
                }
            }


            // GNSS is appended only once a service with a GPS provider is set. The auto-fix marker
            // is shown only while GpsLocationProvider reports auto fixing.
            if (isshowgps) {
                if (locationService != null && locationService.getGpsLocationProvider() != null) {//如果 位置设备服务 存在
                    if (GpsLocationProvider.isInGPSAutoFixing()) {
                        alreadyautofix.setVisibility(View.VISIBLE);
                        gpsCoordinateContent += "  GNSS : " + longitude + "," + latitude;
                    } else {
                        alreadyautofix.setVisibility(View.GONE);
                        gpsCoordinateContent += "  GNSS : " + longitude + "," + latitude;
                    }
                }
            }

            // With GNSS off, the auto-fix marker is made invisible but keeps its space.
            if (!isshowgps) {
                alreadyautofix.setVisibility(View.INVISIBLE);
            }
            // Altitude always starts a new line, and speed joins that line when altitude is shown.
            if (isshowgaocheng) {
                if (showgaochengpreview) {
                    gpsCoordinateContent += "\n海  拔 : 00.000";
                } else {
                    gpsCoordinateContent += "\n海  拔 : " + altitude;
                }
            }
            if (isshowsudu) {
                if (showsudupreview) {
                    if (isshowgaocheng) {
                        gpsCoordinateContent += "   速  度 : **km/h";
                    } else {
                        gpsCoordinateContent += "\n速  度 : **km/h";
                    }
                } else {
                    if (isshowgaocheng) {
                        // Speed is the raw float from the fix, appended without rounding or a
                        // unit.
                        gpsCoordinateContent += "   速  度 : " + location.getSpeed();
                    } else {
                        gpsCoordinateContent += "\n速  度 : " + location.getSpeed();
                    }
                }
            }
            // Accuracy joins the altitude or speed line when one exists; otherwise it starts a new
            // line.
            if (isshowgaocheng || isshowsudu) {
                if (isshowjingdu) {
                    if (showjingdupreview) {
                        gpsCoordinateContent += "   精  度 : 00.00";
                    } else {
                        gpsCoordinateContent += "   精  度 : " + accuracyDF2.format(location.getAccuracy());
                    }
                }
            } else {
                if (isshowjingdu) {
                    if (showjingdupreview) {
                        gpsCoordinateContent += "\n精  度 : 00.00";
                    } else {
                        gpsCoordinateContent += "\n精  度 : " + accuracyDF2.format(location.getAccuracy());
                    }
                }
            }
            // The satellite count is used over total from the last gpsStatusChanged. It is omitted
            // until that method has filled satelliteList.
            if (isshowgaocheng || isshowsudu) {
                if (isshowsatellite) {
                    if (showsatellitepreview) {
                        if (isshowjingdu) {
                            gpsCoordinateContent += "   卫  星 : (00/00)";
                        } else {
                            gpsCoordinateContent += "   卫  星 : (00/00)";
                        }
                    } else {
                        if (satelliteList != null) {
                            if (isshowjingdu) {
                                gpsCoordinateContent += "   卫  星 : (" + used + "/" + satelliteList.size() + ")";
                            } else {
                                gpsCoordinateContent += "   卫  星 : (" + used + "/" + satelliteList.size() + ")";
                            }
                        }
                    }
                }
            } else {
                if (isshowsatellite) {
                    if (showsatellitepreview) {
                        if (isshowjingdu) {
                            gpsCoordinateContent += "   卫  星 : (00/00)";
                        } else {
                            gpsCoordinateContent += "\n卫  星 : (00/00)";
                        }
                    } else {
                        if (satelliteList != null) {
                            if (isshowjingdu) {
                                gpsCoordinateContent += "   卫  星 : (" + used + "/" + satelliteList.size() + ")";
                            } else {
                                gpsCoordinateContent += "\n卫  星 : (" + used + "/" + satelliteList.size() + ")";
                            }
                        }
                    }
                }
            }
        } else {

            // The stacked layout converts and formats the GNSS values exactly as the one-line
            // layout does; only the separators differ.
            CoordinateSystem currentGeoCoordinateSystemMap = MapzoneApplication.getInstance().getGeoMap()
                    .getCoordinateSystem();
            CoordinateSystem destCoordinateSystem = CoordinateSystem.createWGS84();

            if (!currentGeoCoordinateSystemMap.isGeographicCoordinateSystem()) {
                currentGeoCoordinateSystemMap = currentGeoCoordinateSystemMap.getGeographicCoordinateSystem();
            }

            if (currentGeoCoordinateSystemMap != null) {
                GeoPoint gpsPoint = new GeoPoint(destCoordinateSystem, Double.parseDouble(longitude),
                        Double.parseDouble(latitude));
                GeoPoint toPoint = new GeoPoint(currentGeoCoordinateSystemMap, 0, 0);
                CoordinateSystem.projectPoint(gpsPoint, toPoint);
                longitude = String.valueOf(toPoint.getX());
                latitude = String.valueOf(toPoint.getY());
            }
            if (gpsCoordinateStyle == 1) {
                if (showgpspreview) {
                    latitude = "000.0000000";
                    longitude = "00.0000000";
                } else {
                    DecimalFormat df = new DecimalFormat(".#######");
                    latitude = df.format(Double.parseDouble(latitude));
                    longitude = df.format(Double.parseDouble(longitude));
                }
            } else if (gpsCoordinateStyle == 2) {
                if (showgpspreview) {
                    longitude = "00°00.00000′";
                    latitude = "000°00.00000′";
                } else {
                    latitude = coordinateStyleChange(latitude, 2);
                    longitude = coordinateStyleChange(longitude, 2);
                }
            } else if (gpsCoordinateStyle == 3) {
                if (showgpspreview) {
                    longitude = "00°00′00.0000″";
                    latitude = "000°00′00.0000″";
                } else {
                    latitude = coordinateStyleChange(latitude, 3);
                    longitude = coordinateStyleChange(longitude, 3);
                }
            }


            if (isshowgps) {
                if (locationService != null && locationService.getGpsLocationProvider() != null) {
                    // GNSS goes on a new line under the projected text, except for style 2, where
                    // it follows directly.
                    gpsCoordinateContent += (shadowstyle == 2 ? "" : "\n");
                    if (GpsLocationProvider.isInGPSAutoFixing()) {
                        alreadyautofix.setVisibility(View.VISIBLE);
                        gpsCoordinateContent += "GNSS : " + longitude + "," + latitude;
                    } else {
                        alreadyautofix.setVisibility(View.GONE);
                        gpsCoordinateContent += "GNSS : " + longitude + "," + latitude;
                    }
                }
            }
            if (!isshowgps) {
                alreadyautofix.setVisibility(View.INVISIBLE);
            }
            if (isshowgaocheng) {
                if (showgaochengpreview) {
                    gpsCoordinateContent += "\n海  拔 : 00.000";
                } else {
                    gpsCoordinateContent += "\n海  拔 : " + altitude;
                }
            }
            if (isshowsudu) {
                if (showsudupreview) {
                    if (isshowgaocheng) {
                        gpsCoordinateContent += "   速  度 : **km/h";
                    } else {
                        gpsCoordinateContent += "\n速  度 : **km/h";
                    }
                } else {
                    if (isshowgaocheng) {
                        gpsCoordinateContent += "   速  度 : " + location.getSpeed();
                    } else {
                        gpsCoordinateContent += "\n速  度 : " + location.getSpeed();
                    }
                }
            }
            // In the stacked layout accuracy always starts its own line, and the satellite item
            // joins that line only when accuracy is shown.
            if (isshowjingdu) {
                if (showjingdupreview) {
                    gpsCoordinateContent += "\n精  度 : 00.00";
                } else {
                    gpsCoordinateContent += "\n精  度 : " + accuracyDF2.format(location.getAccuracy());
                }
            }
            if (isshowsatellite) {
                if (showsatellitepreview) {
                    if (isshowjingdu) {
                        gpsCoordinateContent += "   卫  星 : (00/00)";
                    } else {
                        gpsCoordinateContent += "\n卫  星 : (00/00)";
                    }
                } else {
                    if (satelliteList != null) {
                        if (isshowjingdu) {
                            gpsCoordinateContent += "   卫  星 : (" + used + "/" + satelliteList.size() + ")";
                        } else {
                            gpsCoordinateContent += "\n卫  星 : (" + used + "/" + satelliteList.size() + ")";
                        }
                    }
                }
            }
        }


        // Only the final text is set on the UI thread, and the runnable reads gpsCoordinateContent
        // when it runs.
        activity.runOnUiThread(new MzRunnable(activity) {

            @Override
            public void run_try(Context activity) throws Exception {
                coordinatesetting.setText(gpsCoordinateContent);
            }
        });
    }

    /** 检测gps开关是否开启 **/
    public boolean gpsIsOpen(Context context) {
        return Utils.gpsIsOpen(context);
    }

    /**
     * 打开gps
     */
    public void openGPS(Context context) {
        // The location settings screen is opened in a new task. If no activity handles it, the
        // general settings screen is tried, and any further failure is only printed.
        Intent GPSIntent = new Intent();
        GPSIntent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
        GPSIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(GPSIntent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            GPSIntent.setAction(android.provider.Settings.ACTION_SETTINGS);
            try {
                context.startActivity(GPSIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 跳转界面
     */
    public void startActivity(Class<?> cls) {
        // The target activity is started from this view's context with no extras.
        Intent intent = new Intent(getContext(), cls);
        getContext().startActivity(intent);
    }

    /**
     * 得到屏幕中心位置
     */
    private String[] getAndSetScreenCenter() {
        // Formats the centre with up to twelve fraction digits and rejects text equal to infinity
        // or NAN. It then reparses the values and projects them from the point's own system into
        // centerPointCoordinateSystem. The result is {x, y} as Double text, or null when there is
        // no main map control.
        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
        if (mapControl != null) {
            DecimalFormat df = new DecimalFormat();
            String style = "#####.############";
            df.applyPattern(style);
            // 地图中心点
            GeoPoint centerPoint = mapControl.getGeoMap().getMapCenterPoint();
            String sx = df.format(centerPoint.getX());
            String sy = df.format(centerPoint.getY());
            if (sy.equals("∞") || sy.equals("NAN")) {
                return null;
            }
            if (sx.equals("∞") || sx.equals("NAN")) {
                return null;
            }
            String[] xy = new String[2];
            // The round trip through the formatter keeps at most twelve fraction digits, so
            // 116.39712345678912 becomes 116.397123456789.
            xy[0] = Double.parseDouble(sx) + "";
            xy[1] = Double.parseDouble(sy) + "";
            // 转换显示坐标系
            if (centerPointCoordinateSystem == null) {
                // With no restored or chosen centre system, the map's system is used and kept for
                // later calls.
                centerPointCoordinateSystem = mapControl.getGeoMap().getCoordinateSystem();
            }
            GeoPoint gpsPoint = new GeoPoint(centerPoint.getCoordinateSystem(), Double.parseDouble(xy[0]),
                    Double.parseDouble(xy[1]));
            GeoPoint toPoint = new GeoPoint(centerPointCoordinateSystem, 0, 0);
            CoordinateSystem.projectPoint(gpsPoint, toPoint);
            String[] xyp = new String[2];
            xyp[0] = toPoint.getX() + "";
            xyp[1] = toPoint.getY() + "";
            return xyp;
        }
        return null;
    }

    public void locationChanged(Location location) {

        // A null fix replaces the whole bar text with the not-located message.
        if (location == null) {
            coordinatesetting.setText("未定位");
            return;
        }
        MapzoneApplication instance = MapzoneApplication.getInstance();
        MapControl mapControl = instance.getMainMapControl();
        coordinatesetGetDateAndShow(location, mapControl.getGeoMap());
        // isStart makes the signal icon update run only for the first fix; a fix at exactly 0,0
        // clears the flag without updating the icon.
        if (isStart) {
            isStart = false;
            if (location.getLatitude() != 0.0 || location.getLongitude() != 0.0) {
                imageViewNew.setSignalStrength(2);
            }
        }
        // Redraws this view after the text has been rebuilt.
        invalidate();
    }

    public void onProviderDisabled(String s) {
    }

    public void onProviderEnabled(String s) {
        MapzoneApplication instance = MapzoneApplication.getInstance();
        MapControl mapControl = instance.getMainMapControl();

        GeoMap geoMap = mapControl.getGeoMap();
        LocationManager mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With the network provider enabled, the GNSS-off message is replaced by the not-located
        // message; any other text is left alone.
        boolean network = mLocationManager != null && mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (network) {
            if (coordinatesetting.getText().toString().equals(defaultValue)) {
                coordinatesetting.setText("未定位");
            }
        }
        invalidate();
    }

    private List<GpsSatellite> satelliteList;

    private int used;

    public void gpsStatusChanged(int event, int used) {
        // With GPS off, only the prompt is shown, and the satellite fields keep their previous
        // values.
        if (!gpsIsOpen(activity)) {
            activity.runOnUiThread(new MzRunnable(activity) {

                @Override
                public void run_try(Context activity) throws Exception {
                    coordinatesetting.setText("未开启定位，请打开GNSS");
                }
            });
            return;
        }
        this.used = used;
        // getBoundService returns whatever setLocationService stored, so this line needs that call
        // to have happened first.
        Iterable<GpsSatellite> iterable = getBoundService().getGpsStatus().getSatellites();
        // A fresh list is built on each event from the status's satellites, so its size is the
        // total shown in the satellite item.
        satelliteList = new ArrayList<GpsSatellite>();
        for (GpsSatellite satellite : iterable) {
            satelliteList.add(satellite);
        }
        // With no satellites in use or none reported, the bar shows a locating message until the
        // next fix rebuilds the text.
        if (used == 0 || satelliteList.size() == 0) {
            coordinatesetting.setText("定位中...");
            coordinatesetting.invalidate();
        }
        invalidate();
    }

    private boolean isStart = true;

    //获取当前设备支持的定位的方式
    private String getBestLocationProvider() {
        String bestprovider;
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);//设置低耗电
        criteria.setAltitudeRequired(true);//设置需要海拔
        criteria.setBearingAccuracy(Criteria.ACCURACY_COARSE);//设置COARSE精度标准
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Passing true considers only enabled providers; the result may be null when none matches
        // the criteria.
        bestprovider = lm.getBestProvider(criteria, true);
        return bestprovider;
    }

    private MzOnClickListener menuListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            // The context is cast again here, so the menu button also needs a BaseMainActivity.
            BaseMainActivity baseMainActivity = (BaseMainActivity) getContext();
            baseMainActivity.showMorePop(v);
        }
    };

    public void onTransformChanged() {
        // The centre is recomputed on every map transform change and kept in the xy field, even
        // while the centre item is hidden.
        xy = getAndSetScreenCenter();
        if (isshowcenter) {
            if (xy == null) return;
            if (xy.length == 2) {
                // This raw text is replaced a few lines below by the formatted text.
                screencenter.setText("中  心 :" + xy[0] + "," + xy[1]);
                if (xy.length == 2) {
                    String s1 = xy[0];
                    String s2 = xy[1];
                    // A style of -1, used for a projected centre system, matches no branch, so the
                    // plain numbers go straight to the two-decimal rounding below.
                    if (centerPointCoordinateStyle == 1) {
                        if (showcenterpoint) {
                            s2 = "000.0000000";
                            s1 = "00.0000000";
                        } else {
                            DecimalFormat df = new DecimalFormat(".#######");
                            s1 = df.format(Double.parseDouble(s1));
                            s2 = df.format(Double.parseDouble(s2));
                        }
                    } else if (centerPointCoordinateStyle == 2) {
                        if (showcenterpoint) {
                            s1 = "00°00.00000′";
                            s2 = "000°00.00000′";
                        } else {
                            s1 = coordinateStyleChange(s1, 2);
                            s2 = coordinateStyleChange(s2, 2);
                        }
                    } else if (centerPointCoordinateStyle == 3) {
                        if (showcenterpoint) {
                            s1 = "00°00′00.0000″";
                            s2 = "000°00′00.0000″";
                        } else {
                            s1 = coordinateStyleChange(s1, 3);
                            s2 = coordinateStyleChange(s2, 3);
                        }
                    }
                    // Text already turned into degree form can't be parsed, so that coordinate
                    // shows empty instead of throwing.
                    if (!centerPointCoordinateSystem.isGeographicCoordinateSystem()) {
                        DecimalFormat df = new DecimalFormat(".##");
                        try {
                            s2 = df.format(Double.parseDouble(s2));
                        } catch (NumberFormatException e) {
                            s2 = "";
                        }
                        try {
                            s1 = df.format(Double.parseDouble(s1));
                        } catch (NumberFormatException e) {
                            s1 = "";
                        }
                    }
                    screencenter.setText("中  心 : " + s1 + "," + s2);
                    screencenter.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * One listener for the bar, both dialogs and the chooser rows, dispatched by view id. The ids
     * come from several layouts, so each branch assumes the views it touches were looked up by the
     * dialog that owns the clicked view.
     */
    private MzOnClickListener coordinateStyleSelect = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            // A style choice sets the select* field and the *CoordinateStyle field to the same
            // value, relabels the settings row and turns on that target's preview. The centre
            // target also shows its zero template at once.
            if (v.getId() == R.id.coordinatestyle1) {
                coordinateStyleRB1.setChecked(true);
                coordinateStyleRB2.setChecked(false);
                coordinateStyleRB3.setChecked(false);
                if (coordinateMode.equals("GNSS")) {
                    selectGPS = 1;
                    gpsCoordinateStyle = 1;
                    gpsstyleib.setText(coordinateStyle1);
                    showgpspreview = true;
                } else if (coordinateMode.equals("CURRENTPROJECT")) {
                    selectShadow = 1;
                    shadowCoordinateStyle = 1;
                    shadowstyleib.setText(coordinateStyle1);
                    showtouyingpreview = true;
                } else if (coordinateMode.equals("CENTERPOINT")) {
                    selectCenterPoint = 1;
                    centerPointCoordinateStyle = 1;
                    centerpointstyleib.setText(coordinateStyle1);
                    showcenterpoint = true;
                    screencenter.setText("中  心 : 000.0000000,00.0000000");
                }
                // The picker closes right after a choice, and the settings dialog stays open.
                dialog.dismiss();

            } else if (v.getId() == R.id.coordinatestyle2) {
                coordinateStyleRB2.setChecked(true);
                coordinateStyleRB1.setChecked(false);
                coordinateStyleRB3.setChecked(false);
                if (coordinateMode.equals("GNSS")) {
                    selectGPS = 2;
                    gpsCoordinateStyle = 2;
                    gpsstyleib.setText(coordinateStyle2);
                    showgpspreview = true;
                } else if (coordinateMode.equals("CURRENTPROJECT")) {
                    selectShadow = 2;
                    shadowCoordinateStyle = 2;
                    shadowstyleib.setText(coordinateStyle2);
                    showtouyingpreview = true;
                } else if (coordinateMode.equals("CENTERPOINT")) {
                    selectCenterPoint = 2;
                    centerPointCoordinateStyle = 2;
                    centerpointstyleib.setText(coordinateStyle2);
                    showcenterpoint = true;
                    screencenter.setText("中  心 : 000°00.00000′,00°00.00000′");
                }
                dialog.dismiss();

            } else if (v.getId() == R.id.coordinatestyle3) {
                coordinateStyleRB3.setChecked(true);
                coordinateStyleRB2.setChecked(false);
                coordinateStyleRB1.setChecked(false);
                if (coordinateMode.equals("GNSS")) {
                    selectGPS = 3;
                    gpsCoordinateStyle = 3;
                    gpsstyleib.setText(coordinateStyle3);
                    showgpspreview = true;
                } else if (coordinateMode.equals("CURRENTPROJECT")) {
                    selectShadow = 3;
                    shadowCoordinateStyle = 3;
                    shadowstyleib.setText(coordinateStyle3);
                    showtouyingpreview = true;
                } else if (coordinateMode.equals("CENTERPOINT")) {
                    selectCenterPoint = 3;
                    centerPointCoordinateStyle = 3;
                    centerpointstyleib.setText(coordinateStyle3);
                    showcenterpoint = true;
                    screencenter.setText("中  心 : 000°00′00.0000″,00°00′00.0000″");
                }
                dialog.dismiss();

            } else if (v.getId() == R.id.gpsstyleib || v.getId() == R.id.showsettinggpsmageview) {
                // Setting coordinateMode before opening the picker decides which target the next
                // style choice writes.
                coordinateMode = "GNSS";
                showCoordinateStyle();
            } else if (v.getId() == R.id.shadowstyleib || v.getId() == R.id.showsettingshadowimageview) {
                coordinateMode = "CURRENTPROJECT";
                showCoordinateStyle();
            } else if (v.getId() == R.id.centerpointstyleib || v.getId() == R.id.showsettingcenterpointimageview) {
                coordinateMode = "CENTERPOINT";
                showCoordinateStyle();
            } else if (v.getId() == R.id.coordinatesetting || v.getId() == R.id.screencenter) {
                // Clicking the bar text or the centre text opens the settings dialog, subject to
                // isShowDialog.
                showCoordiNateSetting();
            } else if (v.getId() == R.id.showsettinggpscheckbox) {
                // Whole rows toggle their checkbox by hand, and the matching flag mirrors the new
                // checked state.
                showgpspreview = true;
                showgps.setChecked(!showgps.isChecked());
                if (showgps.isChecked()) {
                    isshowgps = true;
                } else {
                    isshowgps = false;
                }
            } else if (v.getId() == R.id.shadowcoordinatell) {
                showtouyingpreview = true;
                showtouying.setChecked(!showtouying.isChecked());
                if (showtouying.isChecked()) {
                    isshowtouying = true;
                } else {
                    isshowtouying = false;
                }
            } else if (v.getId() == R.id.centerpointcheckbox) {
                // The centre item reacts at once: it is shown with a zero template or hidden, with
                // no preview flag involved.
                showcenter.setChecked(!showcenter.isChecked());
                if (showcenter.isChecked()) {
                    isshowcenter = true;
                    screencenter.setText("中  心 : 000.0000000,00.0000000");
                    screencenter.setVisibility(View.VISIBLE);
                } else {
                    isshowcenter = false;
                    screencenter.setVisibility(View.GONE);
                }
            } else if (v.getId() == R.id.gaocheng) {
                showgaochengpreview = true;
                showgaocheng.setChecked(!showgaocheng.isChecked());
                if (showgaocheng.isChecked()) {
                    isshowgaocheng = true;
                } else {
                    isshowgaocheng = false;
                }
            } else if (v.getId() == R.id.jingdu) {
                showjingdupreview = true;
                showjingdu.setChecked(!showjingdu.isChecked());
                if (showjingdu.isChecked()) {
                    isshowjingdu = true;
                } else {
                    isshowjingdu = false;
                }
            } else if (v.getId() == R.id.satellite) {
                showsatellitepreview = true;
                showsatellite.setChecked(!showsatellite.isChecked());
                isshowsatellite = showsatellite.isChecked() ? true : false;
            } else if (v.getId() == R.id.sudu) {
                showsudupreview = true;
                showsudu.setChecked(!showsudu.isChecked());
                isshowsudu = showsudu.isChecked() ? true : false;
            } else if (v.getId() == R.id.ib_opengps) {
                // 打开GPS
                boolean isOpen = gpsIsOpen(getContext());
                // When GPS is off, the system settings are opened; otherwise the GPS control
                // screen is opened.
                if (!isOpen) {
                    openGPS(getContext());
                } else {
                    startActivity(GpsControlActivity.class);
                }

            } else if (v.getId() == R.id.coordinatecontent || v.getId() == R.id.showsettingtouyingmageview) {

                // Chooses the projected system and repeats the three-way style rule of
                // showCoordiNateSetting. Here the row background is reset to transparent so that
                // an earlier grey state is undone.
                CoordinateSystemChooseDialog dialog = new CoordinateSystemChooseDialog(getContext());
                dialog.show();
                dialog.setOnButtonClickListener(new CoordinateSystemChooseDialog.OnButtonClickListener() {
                    @Override
                    public void onConfirm(CoordinateSystem cs) {
                        coordinatecontent.setText(cs.getName());
                        shadowcoordinateSystem = cs;
                        isXY = shadowcoordinateSystem.isGeographicCoordinateSystem();
                        isPM = shadowcoordinateSystem.baseOnWGS84();
                        if (!isXY) {
                            shadowcoordinatell.setVisibility(View.VISIBLE);
                            shadowstyle = 1;
                            shadowcoordinatell.setBackgroundColor(Color.TRANSPARENT);
                            showsettingtycoorstyle.setVisibility(View.INVISIBLE);

                        }
                        if (isPM) {
                            shadowcoordinatell.setVisibility(View.VISIBLE);
                            showtouying.setClickable(false);
                            shadowcoordinatell.setClickable(false);
                            shadowcoordinatell.setBackgroundColor(Color.GRAY);
                            shadowstyle = 2;
                            showsettingtycoorstyle.setVisibility(View.INVISIBLE);
                        }
                        if (isXY && !isPM) {
                            shadowcoordinatell.setBackgroundColor(Color.TRANSPARENT);
                            shadowcoordinatell.setVisibility(View.VISIBLE);
                            shadowstylell.setVisibility(View.VISIBLE);
                            shadowstyle = 3;
                            showsettingtycoorstyle.setVisibility(View.VISIBLE);

                        }

                    }
                });
            } else if (v.getId() == R.id.centercoordinatecontent || v.getId() == R.id.showsettingcentermageview) {

                // Chooses the centre system; a projected choice hides the format row and sets the
                // style to -1.
                CoordinateSystemChooseDialog dialog = new CoordinateSystemChooseDialog(getContext());
                dialog.show();
                dialog.setOnButtonClickListener(new CoordinateSystemChooseDialog.OnButtonClickListener() {
                    @Override
                    public void onConfirm(CoordinateSystem cs) {
                        centercoordinatecontent.setText(cs.getName());
                        centerPointCoordinateSystem = cs;
                        isXY = centerPointCoordinateSystem.isGeographicCoordinateSystem();
                        if (isXY) {
                            showsettingcpcoorstyle.setVisibility(View.VISIBLE);
                        } else {
                            showsettingcpcoorstyle.setVisibility(View.INVISIBLE);
                            centerPointCoordinateStyle = -1;
                        }
                    }
                });

            } else if (v.getId() == R.id.showsettingprojectmaptv) {
                // On confirmation, the project's original system is applied to both the projected
                // and the centre targets with the same rules as the two choosers.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle("提示")//设置对话框的标题
                        .setMessage("是否将投影与中心点的坐标系设置为当前工程文档的坐标系");
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirming row is shown only when this system was non-null while the
                        // settings dialog was being built.
                        CoordinateSystem coordinateSystem = MapzoneApplication.getInstance().getGeoMap().getOriginCoordinateSystem();
                        coordinatecontent.setText(coordinateSystem.getName());
                        shadowcoordinateSystem = coordinateSystem;
                        isXY = shadowcoordinateSystem.isGeographicCoordinateSystem();
                        isPM = shadowcoordinateSystem.baseOnWGS84();
                        if (!isXY) {
                            shadowcoordinatell.setVisibility(View.VISIBLE);
                            shadowstyle = 1;
                            shadowcoordinatell.setBackgroundColor(Color.TRANSPARENT);
                            showsettingtycoorstyle.setVisibility(View.INVISIBLE);

                        }
                        if (isPM) {
                            shadowcoordinatell.setVisibility(View.VISIBLE);
                            showtouying.setClickable(false);
                            shadowcoordinatell.setClickable(false);
                            shadowcoordinatell.setBackgroundColor(Color.GRAY);
                            shadowstyle = 2;
                            showsettingtycoorstyle.setVisibility(View.INVISIBLE);
                        }
                        if (isXY && !isPM) {
                            shadowcoordinatell.setBackgroundColor(Color.TRANSPARENT);
                            shadowcoordinatell.setVisibility(View.VISIBLE);
                            shadowstylell.setVisibility(View.VISIBLE);
                            shadowstyle = 3;
                            showsettingtycoorstyle.setVisibility(View.VISIBLE);

                        }
                        centercoordinatecontent.setText(coordinateSystem.getName());
                        centerPointCoordinateSystem = coordinateSystem;
                        isXY = centerPointCoordinateSystem.isGeographicCoordinateSystem();
                        if (isXY) {
                            showsettingcpcoorstyle.setVisibility(View.VISIBLE);
                        } else {
                            showsettingcpcoorstyle.setVisibility(View.INVISIBLE);
                            centerPointCoordinateStyle = -1;
                        }
                    }
                }).create().show();
            }
        }
    };

    /**
     * Last centre computed by onTransformChanged; it is null when the map control is missing or
     * the centre is not finite.
     */
    private String[] xy;

    /**
     * 计算状态栏的高度
     **/
    public int getStatusBarHeight() {
        int result = 0;
        // The platform's status_bar_height dimension is looked up by name, and the method returns
        // 0 when the resource is not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /** 获取虚拟功能键高度**/
    public int getNavigationBarHeight() {
        int vh = getHasVirtualKey();
        int dm = getNoHasVirtualKey();
        // Real screen height minus the height available to the app, for example 2340 − 2210 = 130
        // px.
        return vh - dm;// 虚拟按键的高度
    }

    /** 获取包含虚拟按键的屏幕高度 **/
    private int getHasVirtualKey() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        int dpi = 0;
        try {
            // Display.getRealMetrics is called by reflection, and the method returns 0 if that
            // call fails.
            Class c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            dpi = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }

    /**
     * 获取活跃的Vitual Key虚拟建状态值
     */
    @SuppressWarnings({"rawtypes", "unused", "unchecked"})
    private String getNavBarOverride() {
        String isNavBarOverride = null;
        // On API 19 and above the qemu.hw.mainkeys system property is read by reflection; the
        // method returns null below that level or on any failure.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                Class c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                isNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {

            }
        }
        return isNavBarOverride;
    }

    /** 不包含虚拟按键的屏幕高度 **/
    public int getNoHasVirtualKey() {
        // Display.getHeight gives the display height available to the app, without the navigation
        // area.
        return activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    public void onResume() {
        // With GPS off, the bar shows the GNSS-off prompt; otherwise it keeps its last text.
        if (!gpsIsOpen(activity)) {
            activity.runOnUiThread(new MzRunnable(activity) {

                @Override
                public void run_try(Context activity) throws Exception {
                    coordinatesetting.setText(defaultValue);
                }
            });
        }

        // The satellite icon is made visible again if it was hidden or gone.
        if (imageViewNew.getVisibility() == View.INVISIBLE || imageViewNew.getVisibility() == View.GONE) {
            imageViewNew.setVisibility(View.VISIBLE);
        }

    }

    public void setDefaultValues() {
        // Resets the bar to the GNSS-off prompt and the signal icon to strength 0.
        if (coordinatesetting != null) {
            activity.runOnUiThread(new MzRunnable(activity) {

                @Override
                public void run_try(Context activity) throws Exception {
                    coordinatesetting.setText(defaultValue);
                }
            });
        }
        if (imageViewNew != null) {
            imageViewNew.setSignalStrength(0);
        }
        invalidate();
    }


}

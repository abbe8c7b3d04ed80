/*
 * Drives a map tool panel where the user types a point as degrees-minutes-seconds, as decimal
 * degrees or as planar X/Y, then centers, flashes or marks that point on the shared main
 * MapControl. One click listener handles every tab and button. The tabs set showType, which picks
 * the input panel, the config key that remembers the last input, and the history file for that
 * type under the MZ history path. getPointByShowType checks the typed values and turns them into a
 * GeoPoint. Locate, flicker and add append that point to the history file, and the grid view reads
 * the last ten entries back.
 */
package cn.dradavo.mapzone.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.CDLocationHistoryGridViewAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.listen.event.ToolCloseEvent;
import cn.dradavo.mapzone.view.CoordinateTopView;
import cn.dradavo.mapzone.wiget.TextIconLinearlayout;

import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzHandler;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;

/**
 * 坐标定位工具
 */
public class CoordinateLocationFragment extends MzTryFragment {
    /**
     * Set in onCreate_try. initDate, the toasts in getPointByShowType and the history adapter all
     * use it, so it must be set before onCreateView_try runs.
     */
    private Context context;
    // 经纬度度分秒
    private TextView coordinate_location_dfm;
    // 经纬度度
    private TextView coordinate_location_d;
    //平面坐标
    private TextView coordinate_location_surface; // 定位

    // 经纬度度分秒
    private LinearLayout ll_coordinate_loacation_dfm;
    // 经纬度度
    private LinearLayout ll_coordinate_loacation_d;
    //平面坐标
    private LinearLayout ll_coordinate_loacation_surface; // 定位

    // 经纬度度分秒
    private EditText et_coordinate_loacation_dfm_jd;
    private EditText et_coordinate_loacation_dfm_jf;
    private EditText et_coordinate_loacation_dfm_jm;
    private EditText et_coordinate_loacation_dfm_wd;
    private EditText et_coordinate_loacation_dfm_wf;
    private EditText et_coordinate_loacation_dfm_wm;
    // 经纬度度
    private EditText et_coordinate_loacation_d_j;
    private EditText et_coordinate_loacation_d_w;
    //平面坐标
    private EditText et_coordinate_loacation_surface_x; // 定位
    private EditText et_coordinate_loacation_surface_y; // 定位

    /**
     * Taken from the application singleton in initDate. Every map action in this class goes
     * through its GeoMap.
     */
    private MapControl mainMapControl;
    /**
     * Thickness read from R.dimen.bar_line. The underline under the selected tab is three times
     * this tall.
     */
    private int lineSize;
    /**
     * Besides the visible panel, this value picks the config key, the history file name, the
     * adapter's format and the parsing branch in the grid click handler. A value outside 1 to 3
     * leaves the history path null.
     */
    private int showType = 1;// 表示当前显示哪种样式的界面 1是度分秒。2度。3平面
    /**
     * Entries of the current type's history file, split on ':'. After initHistoryDate at most the
     * newest ten remain, and grid positions index straight into this array.
     */
    private String[] historys = null;
    /**
     * Scratch array for the trimmed copy of the newest ten entries. It is reset to null on each
     * load.
     */
    private String[] newhistorys = null;
    private CDLocationHistoryGridViewAdapter cDLocationHistoryGridViewAdapter;
    /**
     * Set by initHistoryDate. It is true only when the history file exists and is at least 5 bytes
     * long, and callers open or refresh the grid only when it is true.
     */
    private boolean isShow = false;

    /**
     * The history container and coordinate_location_history_view are shown and hidden together
     * everywhere in this class.
     */
    private LinearLayout oordinate_location_history_ll;
    private GridView coordinate_location_history_gv;
    private View coordinate_location_history_view;
    /**
     * Root of the inflated layout. registMainBottons uses it to look the six action buttons up
     * again after initView.
     */
    private View parentView;

    /**
     * Optional callback that onDestroy_try invokes with a null view.
     */
    private View.OnClickListener closeListen;

    @Override
    public void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        context = getContext();
    }

    public void setCloseListen(View.OnClickListener closeListen) {
        this.closeListen = closeListen;
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters. initView binds the fields that initDate fills, and registMainBottons
        // needs parentView to be assigned first.
        parentView = inflater.inflate(R.layout.coordinate_location_popup_layout, container, false);
        initView(parentView);
        MZLog.MZStabilityLog("CoordinateLocationFragment，执行坐标定位");
        initDate();
        registMainBottons();
        return parentView;
    }

    /**
     * Binds every field to its view and sends all tab, close and action clicks to the single
     * onClickListener. The returned view is the same one that was passed in.
     */
    private View initView(View view) {
        // 经纬度度分秒
        coordinate_location_dfm = view.findViewById(R.id.coordinate_location_dfm);
        // 经纬度度
        coordinate_location_d = view.findViewById(R.id.coordinate_location_d);
        //平面坐标
        coordinate_location_surface = view.findViewById(R.id.coordinate_location_surface); // 定位
        coordinate_location_dfm.setOnClickListener(onClickListener);
        coordinate_location_d.setOnClickListener(onClickListener);
        coordinate_location_surface.setOnClickListener(onClickListener);

        // 经纬度度分秒
        ll_coordinate_loacation_dfm = view.findViewById(R.id.ll_coordinate_loacation_dfm);
        // 经纬度度
        ll_coordinate_loacation_d = view.findViewById(R.id.ll_coordinate_loacation_d);
        //平面坐标
        ll_coordinate_loacation_surface = view.findViewById(R.id.ll_coordinate_loacation_surface); // 定位

        // 经纬度度分秒
        et_coordinate_loacation_dfm_jd = view.findViewById(R.id.et_coordinate_loacation_dfm_jd);
        et_coordinate_loacation_dfm_jf = view.findViewById(R.id.et_coordinate_loacation_dfm_jf);
        et_coordinate_loacation_dfm_jm = view.findViewById(R.id.et_coordinate_loacation_dfm_jm);
        et_coordinate_loacation_dfm_wd = view.findViewById(R.id.et_coordinate_loacation_dfm_wd);
        et_coordinate_loacation_dfm_wf = view.findViewById(R.id.et_coordinate_loacation_dfm_wf);
        et_coordinate_loacation_dfm_wm = view.findViewById(R.id.et_coordinate_loacation_dfm_wm);
        // 经纬度度
        et_coordinate_loacation_d_j = view.findViewById(R.id.et_coordinate_loacation_d_j);
        et_coordinate_loacation_d_w = view.findViewById(R.id.et_coordinate_loacation_d_w);
        //平面坐标
        et_coordinate_loacation_surface_x = view.findViewById(R.id.et_coordinate_loacation_surface_x); // 定位
        et_coordinate_loacation_surface_y = view.findViewById(R.id.et_coordinate_loacation_surface_y); // 定位
        ImageButton coordinateLocationPopupClosepop = view.findViewById(R.id.coordinatelocationpopup_closepop);
        coordinateLocationPopupClosepop.setOnClickListener(onClickListener);

        oordinate_location_history_ll = view.findViewById(R.id.
                coordinate_location_history_ll);
        coordinate_location_history_view = view.findViewById(R.id.
                coordinate_location_history_view);
        coordinate_location_history_gv = view.findViewById(R.id
                .coordinate_location_history_gv);

        // Six action buttons. Only their listeners are set here; registMainBottons sets their
        // icons and colors.
        TextIconLinearlayout btLocation =
                (TextIconLinearlayout) view.findViewById(R.id.bt_location_cll);//锁定
        TextIconLinearlayout btFlickers = (TextIconLinearlayout)
                view.findViewById(R.id.bt_flickers_cll);//闪烁
        TextIconLinearlayout btAddpoint = (TextIconLinearlayout)
                view.findViewById(R.id.bt_addpoint_cll);//加点标绘
        TextIconLinearlayout btDeletepoint = (TextIconLinearlayout)
                view.findViewById(R.id.bt_deletepoint_cll);//清除
        TextIconLinearlayout btHistory = (TextIconLinearlayout)
                view.findViewById(R.id.bt_history_cll);//历史
        TextIconLinearlayout btClearHistory = (TextIconLinearlayout)
                view.findViewById(R.id.bt_clear_history_cll);//清除历史

        btLocation.setOnClickListener(onClickListener);
        btFlickers.setOnClickListener(onClickListener);
        btAddpoint.setOnClickListener(onClickListener);
        btDeletepoint.setOnClickListener(onClickListener);
        btHistory.setOnClickListener(onClickListener);
        btClearHistory.setOnClickListener(onClickListener);

        return view;
    }

    /**
     * Loads the map control and draws the first underline under the degrees-minutes-seconds tab,
     * which matches the initial showType of 1. It then restores the last inputs that
     * getPointByShowType saved.
     */
    private void initDate() {
        mainMapControl = MapzoneApplication.getInstance().getMainMapControl();
        lineSize = (int) context.getResources().getDimension(R.dimen.bar_line);//线的大小
        // Measuring with unspecified specs gives the tab a measured width before layout has run.
        // This way the first underline has a real width; getWidth would still return 0 at this
        // point.
        coordinate_location_dfm.measure(0, 0);
        coordinate_location_dfm.setCompoundDrawables(null, null, null, getSelectLine(coordinate_location_dfm
                .getMeasuredWidth()));

        // The saved value holds six comma-joined fields, for example "116,23,45.6,39,54,20". A
        // value that splits into any other count is ignored, and the fields stay empty.
        String dfm = MapzoneConfig.getInstance().getString("COORDINATELOCATIONDFM");
        String[] DFMData = dfm.split(",");
        if (DFMData != null && DFMData.length == 6) {
            et_coordinate_loacation_dfm_jd.setText(DFMData[0]);
            et_coordinate_loacation_dfm_jf.setText(DFMData[1]);
            et_coordinate_loacation_dfm_jm.setText(DFMData[2]);
            et_coordinate_loacation_dfm_wd.setText(DFMData[3]);
            et_coordinate_loacation_dfm_wf.setText(DFMData[4]);
            et_coordinate_loacation_dfm_wm.setText(DFMData[5]);

        }
        // Two comma-joined fields, longitude then latitude, for example "116.396,39.905". Any
        // other count is ignored.
        String d = MapzoneConfig.getInstance().getString("COORDINATELOCATIOND");
        String[] DData = d.split(",");
        if (DData != null && DData.length == 2) {
            et_coordinate_loacation_d_j.setText(DData[0]);
            et_coordinate_loacation_d_w.setText(DData[1]);

        }
        // Two comma-joined planar values, X then Y, as saved by getPointByShowType after the ".0"
        // padding.
        String surface = MapzoneConfig.getInstance().getString("COORDINATELOCATIONSURFACE");
        String[] surfaceData = surface.split(",");
        if (surfaceData != null && surfaceData.length == 2) {
            et_coordinate_loacation_surface_x.setText(surfaceData[0]);
            et_coordinate_loacation_surface_y.setText(surfaceData[1]);
        }


    }

    /**
     * Dispatches on the view id. The checks are separate ifs, but each id matches at most one
     * branch.
     */
    private MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) throws Exception {

            int id = view.getId();
            // A tab switch shows its panel, moves the underline and updates showType. Only then
            // does it reload an open history grid, so the grid reads the new type's file.
            if (id == R.id.coordinate_location_dfm) {//经纬度度分秒
                setInputViewVisible(ll_coordinate_loacation_dfm);
                setSelectLine(coordinate_location_dfm);
                showType = 1;
                refreshHistoryGridView();
            }
            if (id == R.id.coordinate_location_d) {//经纬度度
                setInputViewVisible(ll_coordinate_loacation_d);
                setSelectLine(coordinate_location_d);
                showType = 2;
                refreshHistoryGridView();

            }
            if (id == R.id.coordinate_location_surface) {//平面坐标
                setInputViewVisible(ll_coordinate_loacation_surface);
                setSelectLine(coordinate_location_surface);
                showType = 3;
                refreshHistoryGridView();

            }
            // Clicks are throttled by clickNUm, which flips between 0 and 1. Each click writes one
            // timestamp and compares it with the other. Example: a click at t=0 passes
            // (firstTime=0, clickNUm=1). At t=1000, secondTime becomes 1000, and 1000 < 1500, so
            // the click returns. At t=2000 the click passes and clickNUm becomes 0. A rejected
            // click or invalid input still overwrites its timestamp but leaves clickNUm unchanged.
            if (id == R.id.bt_location_cll) {//锁定ficker
                GeoPoint geoPoint = null;
                if (clickNUm == 0) {
                    firstTime = System.currentTimeMillis();
                    if (Math.abs(secondTime - firstTime) < 1500) {
                        return;
                    }
                    geoPoint = getPointByShowType(showType);
                    if (geoPoint == null) {
                        return;
                    }
                    coordinateLocation(geoPoint);
                    clickNUm = 1;
                } else if (clickNUm == 1) {
                    secondTime = System.currentTimeMillis();
                    if (Math.abs(secondTime - firstTime) < 1500) {
                        return;
                    }
                    geoPoint = getPointByShowType(showType);
                    if (geoPoint == null) {
                        return;
                    }
                    coordinateLocation(geoPoint);
                    clickNUm = 0;
                }
                // Only points that passed validation reach the history file.
                if (geoPoint != null) {
                    addPointToHistoryFile(geoPoint);
                }

            }
            // Uses the same throttle as locate and shares clickNUm and both timestamps with it, so
            // a flicker within 1500 ms of an accepted locate is dropped. Unlike locate,
            // coordinateficker does not recenter the map.
            if (id == R.id.bt_flickers_cll) {//闪烁ficker

                GeoPoint geoPoint = null;
                if (clickNUm == 0) {
                    firstTime = System.currentTimeMillis();
                    if (Math.abs(secondTime - firstTime) < 1500) {
                        return;
                    }
                    geoPoint = getPointByShowType(showType);
                    if (geoPoint == null) {
                        return;
                    }
                    coordinateficker(geoPoint);
                    clickNUm = 1;
                } else if (clickNUm == 1) {
                    secondTime = System.currentTimeMillis();
                    if (Math.abs(secondTime - firstTime) < 1500) {
                        return;
                    }
                    geoPoint = getPointByShowType(showType);
                    if (geoPoint == null) {
                        return;
                    }
                    coordinateficker(geoPoint);
                    clickNUm = 0;

                }
                if (geoPoint != null) {
                    addPointToHistoryFile(geoPoint);
                }

            }


            // Adding is not throttled. Each valid click marks the point with overlay type 3 and
            // records it in the history file.
            if (id == R.id.bt_addpoint_cll) {// 加点标绘

                GeoPoint geoPoint = getPointByShowType(showType);
                if (geoPoint == null) {
                    return;
                }
                coordinateLocationAdd(geoPoint);
                addPointToHistoryFile(geoPoint);
            }
            if (id == R.id.bt_deletepoint_cll) {//移除
                coordinateLocationClear();
            }
            // Acts as a toggle. A visible grid is hidden. Otherwise the current type's file is
            // loaded, and a new adapter is built and shown only when isShow is true; when it is
            // false, initHistoryDate has already shown the no-history dialog.
            if (id == R.id.bt_history_cll) {//历史
                if (oordinate_location_history_ll.getVisibility() == View.VISIBLE) {
                    oordinate_location_history_ll.setVisibility(View.GONE);
                    coordinate_location_history_view.setVisibility(View.GONE);
                } else {
                    initHistoryDate();
                    if (isShow) {
                        initHistoryGridView();
                        oordinate_location_history_ll.setVisibility(View.VISIBLE);
                        coordinate_location_history_view.setVisibility(View.VISIBLE);
                    }

                }
            }
            if (id == R.id.bt_clear_history_cll) {//清除历史
                clearHistory();

            }
            if (id == R.id.coordinatelocationpopup_closepop) {
                closeCoordinateLocationToolFragment();

            }

        }
    };

    /**
     * Click times in milliseconds for locate and flicker, written in turn as clickNUm alternates.
     * Both start at 0, so the first click passes the 1500 ms check.
     */
    private long firstTime;
    private long secondTime;
    /**
     * 0 or 1. It tells which timestamp the next locate or flicker click writes and which one it is
     * compared with.
     */
    private int clickNUm;

    /**
     * Called after a tab switch. If the grid is open, it reloads the new type's file into the
     * existing adapter, or closes the grid when that type has no history. The adapter exists by
     * then because the grid only becomes visible through initHistoryGridView.
     */
    private void refreshHistoryGridView() {
        if (oordinate_location_history_ll.getVisibility() == View.VISIBLE) {
            initHistoryDate();
            if (isShow) {
                cDLocationHistoryGridViewAdapter.setDate(historys, showType);
                cDLocationHistoryGridViewAdapter.notifyDataSetChanged();
            } else {
                oordinate_location_history_ll.setVisibility(View.GONE);
                coordinate_location_history_view.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Loads the file for the current showType into historys. All state is reset first, so a
     * missing or short file leaves historys null and isShow false.
     */
    private void initHistoryDate() {

        historys = null;
        newhistorys = null;
        String path = null;
        String showTypeName = "";
        isShow = false;
        if (showType == 1) {
            path = MapzoneConfig.getInstance().getMZHistoryPath() + "/dufenmiao.txt";
            showTypeName = "经纬度坐标(度分秒)";
        } else if (showType == 2) {
            path = MapzoneConfig.getInstance().getMZHistoryPath() + "/du.txt";
            showTypeName = "经纬度坐标(度)";
        } else if (showType == 3) {
            path = MapzoneConfig.getInstance().getMZHistoryPath() + "/surface.txt";
            showTypeName = "平面坐标";
        }

        // A missing file and a file under 5 bytes both count as no history. Both show the same
        // dialog and leave isShow false.
        File file = new File(path);
        if (file.exists()) {
            if (file.length() < 5) {
                AlertDialogs.getInstance();
                AlertDialogs.showCustomViewDialog(getActivity(), getActivity().getResources().getString(R.string
                                .app_name),
                        showTypeName + "没有历史记录");
                isShow = false;
                return;
            }
            isShow = true;
            StringBuffer res = null;
            // The file is read whole through a 1024-byte buffer and decoded with the platform
            // default charset, which matches the getBytes() call in addPointToHistoryFile. If an
            // exception occurs, it is printed, and res stays null or empty.
            try {
                FileInputStream fin = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                res = new StringBuffer();
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                for (int r = -1; (r = fin.read(buffer)) != -1; ) {
                    bout.write(buffer, 0, r);
                }
                res.append(bout.toString());
                fin.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (res != null) {
                // Entries are joined by ':', so "a,b:c,d" gives two entries. Non-empty text
                // without a ':' is one entry.
                if (res.toString().contains(":")) {
                    historys = res.toString().split("[:]");
                } else if (!res.toString().equals("")) {
                    historys = new String[]{res.toString()};
                }
            }

            // Keeps only the newest ten entries, which sit at the end because new entries are
            // appended. With 13 entries, indices 3 through 12 are copied into positions 0 through
            // 9.
            if (historys.length > 10) {
                newhistorys = new String[10];
                int p = 0;
                for (int i = historys.length - 10; i < historys.length; i++) {
                    newhistorys[p] = historys[i];
                    p++;
                }
                historys = newhistorys;
            }

        } else {
            AlertDialogs.getInstance();
            AlertDialogs.showCustomViewDialog(getActivity(), getActivity().getResources().getString(R.string
                            .app_name),
                    showTypeName + "没有历史记录");
            isShow = false;

        }

    }

    /**
     * Picks the file and checks it for emptiness the same way initHistoryDate does. Only a file of
     * at least 5 bytes leads to the confirmation dialog.
     */
    private void clearHistory() {
        String path = null;
        String showTypeName = "";
        if (showType == 1) {
            path = MapzoneConfig.getInstance().getMZHistoryPath() + "/dufenmiao.txt";
            showTypeName = "经纬度坐标(度分秒)";
        } else if (showType == 2) {
            path = MapzoneConfig.getInstance().getMZHistoryPath() + "/du.txt";
            showTypeName = "经纬度坐标(度)";
        } else if (showType == 3) {
            path = MapzoneConfig.getInstance().getMZHistoryPath() + "/surface.txt";
            showTypeName = "平面坐标";
        }

        File file = new File(path);
        if (file.exists()) {
            if (file.length() < 5) {
                AlertDialogs.getInstance();
                AlertDialogs.showCustomViewDialog(getActivity(), getActivity().getResources().getString(R.string
                                .app_name),
                        showTypeName + "没有历史记录");
                return;

            }

        } else {
            AlertDialogs.getInstance();
            AlertDialogs.showCustomViewDialog(getActivity(), getActivity().getResources().getString(R.string
                            .app_name),
                    showTypeName + "没有历史记录");
            return;
        }

        // Only the confirm button deletes the file. An open history grid is then closed because
        // its entries no longer exist on disk.
        AlertDialogs.DialogOnClickListener dialogOnClickListener = new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View view, Dialog dialog) {
                if (view.getId() == R.id.dialog_cancel) {
                    dialog.dismiss();
                }
                if (view.getId() == R.id.dialog_sure) {
                    file.delete();
                    dialog.dismiss();
                    if (oordinate_location_history_ll.getVisibility() == View.VISIBLE) {
                        oordinate_location_history_ll.setVisibility(View.GONE);
                        coordinate_location_history_view.setVisibility(View.GONE);
                    }
                }

            }
        };

        AlertDialogs.getInstance();
        AlertDialogs.showDialog(
                getActivity(),
                getActivity().getResources().getString(R.string.app_name),
                "确定要删除" + showTypeName + "的历史记录吗",
                "取消",
                "确定",
                dialogOnClickListener
        );


    }

    /**
     * Builds a new adapter over the current historys and showType. Tapping an entry fills the
     * current type's input fields but does not locate the point.
     */
    private void initHistoryGridView() {
        cDLocationHistoryGridViewAdapter = new CDLocationHistoryGridViewAdapter(context, historys, showType);
        coordinate_location_history_gv.setAdapter(cDLocationHistoryGridViewAdapter);
        coordinate_location_history_gv.setOnItemClickListener(new MzOnItemClickListener() {

            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {

                // Type 2 and 3 entries are "x,y" written from doubles. For example,
                // "39512345.678,4412345.1" fills X with 39512345.68 and Y with 4412345.10 through
                // the "00.00" pattern.
                if (showType == 3) {//平面坐标
                    double x = Double.parseDouble(historys[position].split("[,]")[0]);
                    double y = Double.parseDouble(historys[position].split("[,]")[1]);
                    DecimalFormat decimalFormat = new DecimalFormat("00.00");
                    et_coordinate_loacation_surface_x.setText(decimalFormat.format(x));
                    et_coordinate_loacation_surface_y.setText(decimalFormat.format(y));
                } else if (showType == 2) {//经纬度度
                    double x = Double.parseDouble(historys[position].split("[,]")[0]);
                    double y = Double.parseDouble(historys[position].split("[,]")[1]);
                    DecimalFormat decimalFormat = new DecimalFormat("00.000000");
                    et_coordinate_loacation_d_j.setText(decimalFormat.format(x));
                    et_coordinate_loacation_d_w.setText(decimalFormat.format(y));
                } else if (showType == 1) {//经纬度度分秒

                    // Each half is parsed as D°M′S″. For example, "116°23′45.6″" gives 116 for
                    // degrees, 23 for minutes and 45.6 for seconds. An entry missing one of these
                    // marks makes an index step throw ArrayIndexOutOfBoundsException.
                    String X = historys[position].split("[,]")[0];
                    String Y = historys[position].split("[,]")[1];
                    et_coordinate_loacation_dfm_jd.setText(X.split("[°]")[0]);
                    et_coordinate_loacation_dfm_jf.setText(X.split("[′]")[0].split("[°]")[1]);
                    et_coordinate_loacation_dfm_jm.setText(X.split("[′]")[1].split("[″]")[0]);
                    et_coordinate_loacation_dfm_wd.setText(Y.split("[°]")[0]);
                    et_coordinate_loacation_dfm_wf.setText(Y.split("[′]")[0].split("[°]")[1]);
                    et_coordinate_loacation_dfm_wm.setText(Y.split("[′]")[1].split("[″]")[0]);

                }
            }
        });


    }

    /**
     * Records the point in the current type's file by rewriting the whole file. showType must
     * still be the type the point was read under, or the entry lands in another file.
     */
    private void addPointToHistoryFile(GeoPoint geoPoint) {
        String path = null;
        if (showType == 1) {
            path = MapzoneConfig.getInstance().getMZHistoryPath() + "/dufenmiao.txt";
        } else if (showType == 2) {
            path = MapzoneConfig.getInstance().getMZHistoryPath() + "/du.txt";
        } else if (showType == 3) {
            path = MapzoneConfig.getInstance().getMZHistoryPath() + "/surface.txt";
        }
        if (path == null) {
            return;
        }
        File file = new File(path);
        try {
            if (file.exists()) {
                FileInputStream fin = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                StringBuffer res = new StringBuffer();
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                for (int r = -1; (r = fin.read(buffer)) != -1; ) {
                    bout.write(buffer, 0, r);
                }
                res.append(bout.toString());
                fin.close();
                String text;
                // Type 1 stores the output of coordinateStyleChange for each axis, and the grid
                // click handler later parses it as D°M′S″. Types 2 and 3 store the point's raw
                // doubles as "x,y". For the Beijing 8-digit planar case, these are the projected
                // values, not the typed ones.
                if (showType == 1) {

                    text = CoordinateTopView.coordinateStyleChange(geoPoint.getX() + "", 3) +
                            ',' + CoordinateTopView.coordinateStyleChange(geoPoint.getY() + "", 3);
                } else {
                    text = geoPoint.getX() + "" + ',' + geoPoint.getY() + "";

                }
                // Duplicate check compares whole entries. An entry whose text equals an
                // existing entry is not written again.
                if (!Arrays.asList(res.toString().split("[:]")).contains(text)) {

                    // Appends with a ':' separator and rewrites the file from the start. For
                    // example, "1.0,2.0" plus the point 3, 4 becomes "1.0,2.0:3.0,4.0".
                    res = res.append(":" + text);
                    FileOutputStream fout = new FileOutputStream(file);
                    byte[] bytes = res.toString().getBytes();
                    fout.write(bytes, 0, bytes.length);
                    fout.close();
                }


            } else {
                // A new file starts with the bare entry and no leading ':', so splitting on ':'
                // does not produce an empty first entry.
                file.createNewFile();
                FileOutputStream fout = new FileOutputStream(file);
                String text;
                if (showType == 1) {
                    text = CoordinateTopView.coordinateStyleChange(geoPoint.getX() + "", 3) +
                            ',' + CoordinateTopView.coordinateStyleChange(geoPoint.getY() + "", 3);
                } else {
                    text = geoPoint.getX() + "" + ',' + geoPoint.getY() + "";

                }
                byte[] bytes = text.getBytes();
                fout.write(bytes, 0, bytes.length);
                fout.close();


            }
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    //取消
    private void closeCoordinateLocationToolFragment() {
        // Posts a ToolCloseEvent, turns off the map's editing state, then removes this fragment.
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state.
        EventBus.getDefault().post(new ToolCloseEvent(8));
        MapzoneApplication.getInstance().getMainMapControl().setInEditing(false);
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(CoordinateLocationFragment.this).commitAllowingStateLoss();
        }
    }

    /**
     * Hides all three input panels, then shows the one passed in. Any view other than the first
     * two panels falls through to the planar panel.
     */
    private void setInputViewVisible(LinearLayout view) {

        this.ll_coordinate_loacation_dfm.setVisibility(View.GONE);
        ll_coordinate_loacation_d.setVisibility(View.GONE);
        ll_coordinate_loacation_surface.setVisibility(View.GONE);
        if (view == this.ll_coordinate_loacation_dfm) {
            this.ll_coordinate_loacation_dfm.setVisibility(View.VISIBLE);
        } else if (view == ll_coordinate_loacation_d) {
            ll_coordinate_loacation_d.setVisibility(View.VISIBLE);
        } else {
            ll_coordinate_loacation_surface.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the underline from all three tabs, then draws it under the current tab, sized from
     * coordinate_location_dfm's current width.
     */
    private void setSelectLine(TextView current) {

        this.coordinate_location_dfm.setCompoundDrawables(null, null, null, null);
        coordinate_location_d.setCompoundDrawables(null, null, null, null);
        coordinate_location_surface.setCompoundDrawables(null, null, null, null);
        if (current == coordinate_location_dfm) {
            coordinate_location_dfm.setCompoundDrawables(null, null, null, getSelectLine(coordinate_location_dfm
                    .getWidth()));
        } else if (current == coordinate_location_d) {
            coordinate_location_d.setCompoundDrawables(null, null, null, getSelectLine(coordinate_location_dfm
                    .getWidth()));
        } else {
            coordinate_location_surface.setCompoundDrawables(null, null, null, getSelectLine(coordinate_location_dfm
                    .getWidth()));
        }


    }

    /**
     * Returns a solid strip w pixels wide and three times lineSize tall. setBounds is required
     * because setCompoundDrawables draws a drawable at its own bounds; with lineSize 2 the line is
     * 6 pixels tall.
     */
    private Drawable getSelectLine(int w) {
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#0F88EB"));
        colorDrawable.setBounds(0, 0, w, lineSize * 3);
        return colorDrawable;
    }

    private Drawable getVerticalLine() {
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#DDDDDD"));
        colorDrawable.setBounds(0, lineSize * 2, lineSize, (int) context.getResources().getDimension(R.dimen
                .line_height_layer) - lineSize * 8);
        return colorDrawable;
    }


    /**
     * Removes the coordinate-location points from the map and redraws from cache. The history
     * files are left untouched.
     */
    private void coordinateLocationClear() {
        mainMapControl.getGeoMap().clearCoordinateLocationGeoPoints();
        mainMapControl.getGeoMap().reRedrawUseCache();
    }


    /**
     * Centers the map on the point and marks it with overlay type 3. Unlike locate and flicker, no
     * delayed switch to type 2 is scheduled.
     */
    private void coordinateLocationAdd(GeoPoint geoPoint) {
        mainMapControl.getGeoMap().SetMapCenter(geoPoint);
        mainMapControl.getGeoMap().addCoordinateLocationOverlayer(mainMapControl);
        mainMapControl.getGeoMap().setCoordinateLocationOverlayerType(3);
        mainMapControl.getGeoMap().updateCoordinateLocationPoint(geoPoint);
        mainMapControl.getGeoMap().reRedrawUseCache();
    }

    private int clickLocation = 1;

    /**
     * Centers the map, shows the point with overlay type 1, and asks coordinateLocationhandler to
     * switch the overlay to type 2 after 1000 ms. The 1500 ms click throttle keeps a second
     * request from arriving inside that second.
     */
    private void coordinateLocation(GeoPoint geoPoint) {
        mainMapControl.getGeoMap().SetMapCenter(geoPoint);
        mainMapControl.getGeoMap().addCoordinateLocationOverlayer(mainMapControl);
        mainMapControl.getGeoMap().setCoordinateLocationOverlayerType(1);
        mainMapControl.getGeoMap().updateCoordinateLocationPoint(geoPoint);
        mainMapControl.getGeoMap().reRedrawUseCache();
        coordinateLocationhandler.sendEmptyMessageDelayed(0, 1000);
    }


    /**
     * Same overlay steps as coordinateLocation, including the delayed switch to type 2, but the
     * map center is left where it was.
     */
    private void coordinateficker(GeoPoint geoPoint) {
        mainMapControl.getGeoMap().addCoordinateLocationOverlayer(mainMapControl);
        mainMapControl.getGeoMap().setCoordinateLocationOverlayerType(1);
        mainMapControl.getGeoMap().updateCoordinateLocationPoint(geoPoint);
        mainMapControl.getGeoMap().reRedrawUseCache();
        coordinateLocationhandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Handles the delayed message from locate and flicker. It sets overlay type 2 and redraws the
     * map from cache.
     */
    private MzHandler coordinateLocationhandler = new MzHandler(getActivity()) {
        @Override
        public void handleMessage_try(Message msg) throws Exception {
            mainMapControl.getGeoMap().setCoordinateLocationOverlayerType(2);
            mainMapControl.getGeoMap().reRedrawUseCache();
        }
    };

    /**
     * Reads the given type's inputs, checks them, saves the raw text to config and builds a
     * GeoPoint. On bad input it shows a toast and returns null, and the click handler then stops
     * without further feedback. Text is saved only after the range checks pass.
     */
    private GeoPoint getPointByShowType(int showType) {
        GeoPoint geoPointLocation = null;
        if (showType == 1) {//DFM
            String jd = et_coordinate_loacation_dfm_jd.getText().toString().trim();
            String jf = et_coordinate_loacation_dfm_jf.getText().toString().trim();
            String jm = et_coordinate_loacation_dfm_jm.getText().toString().trim();
            String wd = et_coordinate_loacation_dfm_wd.getText().toString().trim();
            String wf = et_coordinate_loacation_dfm_wf.getText().toString().trim();
            String wm = et_coordinate_loacation_dfm_wm.getText().toString().trim();

            // Empty fields and a lone "." are rejected before parsing. Other malformed text, such
            // as "1.2.3", makes parseDouble throw NumberFormatException out of onClick_try.
            if (TextUtils.isEmpty(jd) || jd.equals(".") || TextUtils.isEmpty(jf) || jf.equals(".") || TextUtils
                    .isEmpty(jm) ||
                    jm.equals(".") || TextUtils.isEmpty(wd) || wd.equals(".") || TextUtils.isEmpty(wf) || wf.equals
                    (".") ||
                    TextUtils.isEmpty(wm) || wm.equals(".")) {
                Toast.makeText(context, "没有输入值或者输入格式正确", Toast.LENGTH_LONG).show();
                return null;
            }

            // Computes degrees + minutes/60 + seconds/3600. For example, 116, 23 and 45.6 give 116
            // + 0.383333 + 0.012667 = 116.396.
            Double coordinateLng = Double.parseDouble(jd) + Double.parseDouble(jf) / 60 +
                    Double.parseDouble(jm) / 3600;
            Double coordinateLat = Double.parseDouble(wd) + Double.parseDouble(wf) / 60 +
                    Double.parseDouble(wm) / 3600;
            // Only longitude 0 to 180 and latitude 0 to 90 pass. Minutes or seconds of 60 or more
            // are still accepted while the total stays in range; for example, 10°90′0″ gives 11.5.
            if (coordinateLng < 0 || coordinateLng > 180 || coordinateLat < 0 || coordinateLat > 90) {
                Toast.makeText(context, "输入值范围不正确", Toast.LENGTH_LONG).show();
                return null;
            }
            String text = jd + "," + jf + "," + jm + "," + wd + "," + wf + "," + wm;
            MapzoneConfig.getInstance().putString("COORDINATELOCATIONDFM", text);
            // When the map's origin system is the Beijing local system, the point is built in
            // Beijing 1954 geographic coordinates. Otherwise it uses the geographic system of the
            // origin system.
            if (mainMapControl.getGeoMap().getOriginCoordinateSystem().getName().equals("北京地方坐标系")) {
                CoordinateSystem beijing1954CoordinateSystem = CoordinateSystem.createBeijing1954();
                GeoPoint beijing1954GeoPoint = null;
                beijing1954GeoPoint = new GeoPoint(beijing1954CoordinateSystem, coordinateLng,
                        coordinateLat);
                return beijing1954GeoPoint;
            } else {
                CoordinateSystem coordinateSystemTemp = mainMapControl.getGeoMap().getOriginCoordinateSystem()
                        .getGeographicCoordinateSystem();
                geoPointLocation = new GeoPoint(coordinateSystemTemp, coordinateLng, coordinateLat);
                return geoPointLocation;
            }

        } else if (showType == 2) {//d
            String jd = et_coordinate_loacation_d_j.getText().toString().trim();
            String wd = et_coordinate_loacation_d_w.getText().toString().trim();
            if (TextUtils.isEmpty(jd) || jd.equals(".") || TextUtils.isEmpty(wd) || wd
                    .equals(".")) {
                Toast.makeText(context, "没有输入值或者输入格式正确", Toast.LENGTH_LONG).show();
                return null;
            }
            Double coordinateLng = Double.parseDouble(jd);
            Double coordinateLat = Double.parseDouble(wd);

            if (coordinateLng < 0 || coordinateLng > 180 || coordinateLat < 0 || coordinateLat > 90) {
                Toast.makeText(context, "输入值范围不正确", Toast.LENGTH_LONG).show();
                return null;
            }
            // The trimmed text, not the parsed number, is saved, so initDate restores the fields
            // exactly as they were typed.
            String text = jd + "," + wd;
            MapzoneConfig.getInstance().putString("COORDINATELOCATIOND", text);
            if (mainMapControl.getGeoMap().getOriginCoordinateSystem().getName().equals("北京地方坐标系")) {
                CoordinateSystem beijing1954CoordinateSystem = CoordinateSystem.createBeijing1954();
                GeoPoint beijing1954GeoPoint = null;
                beijing1954GeoPoint = new GeoPoint(beijing1954CoordinateSystem, Double
                        .parseDouble(jd), Double.parseDouble(wd));
                return beijing1954GeoPoint;
            } else {
                CoordinateSystem coordinateSystemTemp = mainMapControl.getGeoMap().getOriginCoordinateSystem()
                        .getGeographicCoordinateSystem();
                geoPointLocation = new GeoPoint(coordinateSystemTemp, Double.parseDouble(jd), Double.parseDouble(wd));
                return geoPointLocation;
            }
        } else if (showType == 3) {//平面坐标
            // A map with no origin coordinate system returns null here without showing a toast.
            CoordinateSystem currentCoordinateSystem = mainMapControl.getGeoMap().getOriginCoordinateSystem();
            if (currentCoordinateSystem == null) {
                return null;
            }

            String coordinateX = et_coordinate_loacation_surface_x.getText().toString().trim();
            String coordinateY = et_coordinate_loacation_surface_y.getText().toString().trim();

            if (TextUtils.isEmpty(coordinateX) || coordinateX.equals(".") || TextUtils.isEmpty(coordinateY) ||
                    coordinateY.equals(".")) {
                Toast.makeText(context, "没有输入值或者输入格式正确", Toast.LENGTH_LONG).show();
                return null;
            }

            // Appending ".0" ensures split("[.]")[0] is the integer part. For example, "39512345"
            // becomes "39512345.0", whose integer part has length 8.
            if (!coordinateX.contains(".")) {
                coordinateX = coordinateX + ".0";
            }

            if (!coordinateY.contains(".")) {
                coordinateY = coordinateY + ".0";
            }

            if (currentCoordinateSystem.getName().equals("北京地方坐标系")) {
                // Under the Beijing local system, input is rejected when X's integer part is
                // neither 8 nor 6 digits.
                if (coordinateX.split("[.]")[0].length() != 8 && coordinateX.split("[.]")[0].length() != 6
                        ) {
                    Toast.makeText(context, "输入值范围不正确", Toast.LENGTH_LONG).show();
                    return null;

                }
                MapzoneConfig.getInstance().putString("COORDINATELOCATIONSURFACE", coordinateX + "," +
                        coordinateY);
                Double x = Double.parseDouble(coordinateX);
                Double y = Double.parseDouble(coordinateY);
                // The first two digits of X are taken as the zone number. 39512345 gives 39, which
                // is 24 or more and so keeps ZoneType3; 20 would select ZoneType6. The 6-digit
                // branch below does not use this value.
                int zoneNumber = Integer.parseInt(coordinateX.substring(0, 2));
                //是否是6度带
                ZoneType zoneType = ZoneType.ZoneType3;
                if (zoneNumber < 24) {//6度带
                    zoneType = ZoneType.ZoneType6;
                }

                // 按整数部分位数区分，输入已补上小数部分
                int integerLength = coordinateX.split("[.]")[0].length();
                // Six integer digits carry no zone number, so the point is taken as already in the
                // map's coordinate system. Other lengths were rejected above.
                if (integerLength == 6) {
                    //6位不用带号
                    GeoPoint originGeoPoint = new GeoPoint(mainMapControl.getGeoMap().getCoordinateSystem(),
                            x, y);
                    return originGeoPoint;
                } else if (integerLength == 8) {
                    // An 8-digit X is read in a Beijing 1954 projection for that zone.
                    // projectPoint gets a target point created at 0,0 in the current system, and
                    // that target point is returned.
                    CoordinateSystem tempCoordinateSystem = CoordinateSystem
                            .createProjectBeijing1954(zoneType, zoneNumber, true);
                    GeoPoint newGeoPoint = new GeoPoint(tempCoordinateSystem, x, y);
                    GeoPoint originGeoPoint = new GeoPoint(currentCoordinateSystem, 0.0, 0.0);
                    CoordinateSystem.projectPoint(newGeoPoint, originGeoPoint);
                    return originGeoPoint;
                }
            } else {

                // Outside the Beijing local system, X must have 8 integer digits and Y 6 or 7. For
                // example, 39512345 and 4412345 pass. The point keeps the typed values in the zone
                // projection that getCoordinateSystem returns.
                if (coordinateX.split("[.]")[0].length() != 8 || !(coordinateY.split("[.]")[0]
                        .length() == 6 || coordinateY.split("[.]")[0].length() == 7)) {
                    Toast.makeText(context, "输入值范围不正确", Toast.LENGTH_LONG).show();
                    return null;

                }
                MapzoneConfig.getInstance().putString("COORDINATELOCATIONSURFACE", coordinateX + "," +
                        coordinateY);

                Double x = Double.parseDouble(coordinateX);
                Double y = Double.parseDouble(coordinateY);
                int zoneNumber = Integer.parseInt(coordinateX.substring(0, 2));
                //是否是6度带
                ZoneType zoneType = ZoneType.ZoneType3;
                if (zoneNumber < 24) {//6度带
                    zoneType = ZoneType.ZoneType6;
                }

                CoordinateSystem coordinateSystemTemp = getCoordinateSystem(currentCoordinateSystem, zoneType, zoneNumber);
                GeoPoint geoPoint = new GeoPoint(coordinateSystemTemp, x, y);
                return geoPoint;

            }

        }
        // Reached when showType is not 1, 2 or 3, or when no branch above returned.
        // geoPointLocation is still null here.
        return geoPointLocation;
    }

    /**
     * Picks a projected system by looking for "WGS84", "54", "西安" and "国家2000" in the current
     * system's name, in that order, and the first match wins. Any other name returns null, and the
     * caller then builds its GeoPoint with a null system.
     */
    private CoordinateSystem getCoordinateSystem(CoordinateSystem
                                                         currentCoordinateSystem, ZoneType zoneType, int zoneNumber) {
        CoordinateSystem coordinateSystemTemp = null;
        String name = currentCoordinateSystem.getName();
        if (name.contains("WGS84")) {
            //WGS84坐标系
            coordinateSystemTemp = CoordinateSystem
                    .createProjectWGS84(zoneType, zoneNumber, true);

        } else if (name.contains("54")) {
            coordinateSystemTemp = CoordinateSystem
                    .createProjectBeijing1954(zoneType, zoneNumber, true);
        } else if (name.contains("西安")) {
            coordinateSystemTemp = CoordinateSystem
                    .createProjectXian1980(zoneType, zoneNumber, true);

        } else if (name.contains("国家2000")) {
            coordinateSystemTemp = CoordinateSystem
                    .createProjectCGCS2000(zoneType, zoneNumber, true);

        }

        return coordinateSystemTemp;
    }

    /**
     * The three arrays are matched by index, so a new button needs an entry in each. Every button
     * starts unselected, with its pressed-style icon and the normal text color.
     */
    private void registMainBottons() {

        int[] btn_buttons_functionsID = new int[]{
                R.id.bt_location_cll,
                R.id.bt_flickers_cll,
                R.id.bt_addpoint_cll,
                R.id.bt_deletepoint_cll,
                R.id.bt_history_cll,
                R.id.bt_clear_history_cll
        };
        int[] btn_buttons_functionsImgID = new int[]{
                R.drawable.ic_my_location_pressed,
                R.drawable.ic_my_ficker_pressed,
                R.drawable.ic_my_addpoint_pressed,
                R.drawable.ic_my_clear_pressed,
                R.drawable.ic_sketch_location,
                R.drawable.ic_my_clear_pressed
        };
        int[] btn_buttons_visible = new int[]{
                1,
                1,
                1,
                1,
                1,
                1,
        };
        int normalColor = getResources().getColor(R.color.text_normal);

        for (int i = 0; i < btn_buttons_functionsID.length; i++) {
            TextIconLinearlayout opView = (TextIconLinearlayout) parentView.findViewById(btn_buttons_functionsID[i]);
            opView.init(btn_buttons_visible[i], 1);
            opView.setNormalID(btn_buttons_functionsImgID[i]);
            opView.setNormalColor(normalColor);
            opView.setSelectState(false);
        }


    }

    /**
     * Notifies closeListen with a null view, then unregisters this fragment from the default
     * EventBus.
     */
    @Override
    public void onDestroy_try() throws Exception {
        super.onDestroy_try();
        if (closeListen != null) {
            closeListen.onClick(null);
        }
        EventBus.getDefault().unregister(this);
    }

}
